package com.calbetra.services;

/**
 * A service operation failed (storage, model or archive).
 */
public class ApplicationServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationServiceException(String message) {
		super(message);
	}

	/**
	 * Checked, unlike PersistenceException; keeps the underlying failure as cause.
	 */
	public ApplicationServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
