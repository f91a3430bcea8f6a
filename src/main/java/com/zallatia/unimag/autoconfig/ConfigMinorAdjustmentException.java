/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.zallatia.unimag.autoconfig;

/**
 * The current setting needs a small change, such as another buffer size or amplitude base.
 */
public class ConfigMinorAdjustmentException extends Exception {
	public ConfigMinorAdjustmentException(String message) {
		super(message);
	}
}
