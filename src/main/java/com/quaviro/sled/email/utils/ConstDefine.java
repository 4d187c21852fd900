/*
 * Declares a class whose only member is an empty void method named like the class.
 */
package com.quaviro.sled.email.utils;

public class ConstDefine {
	
	public  void ConstDefine(){}

}
