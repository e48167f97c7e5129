package com.calbetra.fk.B.G;

/**
 * An internal error of an import.
 */
public class ImportFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept with its cause, so the underlying error stays in the stack trace.
	 */
	public ImportFailedException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
