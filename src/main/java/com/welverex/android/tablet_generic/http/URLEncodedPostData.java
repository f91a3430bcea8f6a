/*
 * Builds a form-encoded "name=value&..." string: each name is appended as given and each value is
 * UTF-8 encoded. The constructor's arguments are ignored.
 */
package com.welverex.android.tablet_generic.http;

import java.net.URLEncoder;

public class URLEncodedPostData {

	StringBuffer urlBuffer;
	String SCHEME = "UTF-8";

	public URLEncodedPostData(String charEncoding, boolean bCleanString) {

	}

	public void append(String name, String value) {
		try {
			if (urlBuffer == null) {
				urlBuffer = new StringBuffer();
			} else {
				urlBuffer.append("&");
			}
			urlBuffer.append(name);
			urlBuffer.append("=");
			urlBuffer.append(URLEncoder.encode(value, SCHEME));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws NullPointerException if called before the first append.
	 */
	public String toString() {
		return urlBuffer.toString();
	}

}
