package com.calbetra.services;

/**
 * A service operation failed (storage, model or archive).
 */
public class Q extends Exception {

	private static final long serialVersionUID = 1L;

	public Q(String message) {
		super(message);
	}

	public Q(String message, Throwable cause) {
		super(message, cause);
	}
}
