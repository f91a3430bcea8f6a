package com.welverex.android.tablet_generic.http;

/**
 * An HTTP error to answer a request with; code is the HTTP status code.
 */
public class ServerHttpException extends Exception {
	public final int code;

	public ServerHttpException(int code) {
		super(getResponseLine((byte) 1, code));
		this.code = code;
	}

	public ServerHttpException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public ServerHttpException(int code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	/**
	 * The status line for HTTP/1.httpVersion, e.g. "HTTP/1.1 404 Not Found". Codes without a
	 * known reason get an empty reason phrase.
	 */
	public static String getResponseLine(byte httpVersion, int httpCode) {
		String reason;
		switch (httpCode) {
		case 200: reason = "OK"; break;
		case 400: reason = "Bad Request"; break;
		case 404: reason = "Not Found"; break;
		case 500: reason = "Internal Server Error"; break;
		default: reason = "";
		}
		return "HTTP/1." + httpVersion + " " + httpCode + " " + reason;
	}
}
