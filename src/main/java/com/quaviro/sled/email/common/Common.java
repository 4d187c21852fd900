/*
 * Shared static settings: a server address and a private-contact flag that starts false.
 */
package com.quaviro.sled.email.common;

public class Common {
	/**
	 * 服务器地址
	 */
	public static String serverHost = "http://contacts-server.example/index.php/home/index";
	public static boolean emailPrivateContactEnable = false;
}
