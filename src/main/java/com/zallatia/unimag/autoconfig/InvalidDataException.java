/*
 * A checked exception that carries only a message.
 */
package com.zallatia.unimag.autoconfig;

/**
 * Recorded data that cannot be decoded.
 */
public class InvalidDataException extends Exception {
	public InvalidDataException(String message) {
		super(message);
	}
}
