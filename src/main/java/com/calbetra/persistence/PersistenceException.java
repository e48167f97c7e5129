package com.calbetra.persistence;

/**
 * The database could not be opened, read or written.
 */
public class PersistenceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure underneath as cause; being unchecked, callers need not declare it.
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
