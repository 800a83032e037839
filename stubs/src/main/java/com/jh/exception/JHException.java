package com.jh.exception;

/**
 * Stand-in for the platform SDK's exception; unchecked, since callers throw it without a throws
 * clause.
 */
public class JHException extends RuntimeException {
	public JHException() {
	}

	public JHException(String message) {
		super(message);
	}
}
