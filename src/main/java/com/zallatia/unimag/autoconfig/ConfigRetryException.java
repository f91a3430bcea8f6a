/*
 * A checked exception that carries only a message.
 */
package com.zallatia.unimag.autoconfig;

/**
 * The current setting failed; AutoConfig goes on with the next one.
 */
public class ConfigRetryException extends Exception {
	public ConfigRetryException(String message) {
		super(message);
	}
}
