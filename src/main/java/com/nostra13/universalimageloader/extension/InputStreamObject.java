/*
 * Abstract source of an image stream that a downloader can use in place of a network request.
 */
package com.nostra13.universalimageloader.extension;

import java.io.InputStream;

/**
 * 需要返回InputStream的对象
 */
public abstract class InputStreamObject {

	public abstract InputStream getInputStream() throws Exception;
	
}
