package com.calbetra.attachment.dropbox;

/**
 * The drop-box service could not be reached or gave an answer that cannot be used.
 */
public class DropBoxRestfulServiceException extends Exception {

	private static final long serialVersionUID = 1L;

	public DropBoxRestfulServiceException(String message) {
		super(message);
	}

	/**
	 * Keeps the JAX-RS, JSON-B or other failure as the cause.
	 */
	public DropBoxRestfulServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
