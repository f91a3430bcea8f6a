/*
 * A checked exception that carries only a message; AudioHelper throws it when given a null
 * Context.
 */
package com.zallatia.unimag.autoconfig;

/**
 * A required argument is missing.
 */
public class InvalidParameterException extends Exception {
	public InvalidParameterException(String message) {
		super(message);
	}
}
