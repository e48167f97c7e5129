/*
 * Checked exception signalling that update information could not be obtained; each constructor
 * passes straight to Exception's, and UpdateClient throws it wrapping the underlying cause.
 */
package com.calbetra.lujp.update;

public class UpdateException extends Exception {
	private static final long serialVersionUID = -5685864106457225168L;

	public UpdateException() {
		super();
	}

	public UpdateException(String message) {
		super(message);
	}

	public UpdateException(Throwable cause) {
		super(cause);
	}

	public UpdateException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpdateException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
