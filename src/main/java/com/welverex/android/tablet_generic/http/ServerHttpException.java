/*
 * Exception that carries an HTTP status code; the message is a status line, the caller's text, or
 * taken from the cause.
 */
package com.welverex.android.tablet_generic.http;

import java.net.HttpURLConnection;

/**
 * An HTTP error to answer a request with; code is the HTTP status code.
 */
public class ServerHttpException extends Exception {
	/**
	 * Public and final, so a handler reads the code directly and it cannot change after
	 * construction.
	 */
	public final int code;

	public ServerHttpException(int code) {
		// The status line is built inside the super call, since super must come first; for 404 the
		// message is "HTTP/1.1 404 Not Found".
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
		case HttpURLConnection.HTTP_OK: reason = "OK"; break;
		case HttpURLConnection.HTTP_BAD_REQUEST: reason = "Bad Request"; break;
		case HttpURLConnection.HTTP_NOT_FOUND: reason = "Not Found"; break;
		case HttpURLConnection.HTTP_INTERNAL_ERROR: reason = "Internal Server Error"; break;
		default: reason = "";
		}
		// A code with no case, such as 503, gives "HTTP/1.1 503 " with a trailing space after the
		// code.
		return "HTTP/1." + httpVersion + " " + httpCode + " " + reason;
	}
}
