package com.calbetra.fk.B.R;

/**
 * An id or path that the model cannot resolve.
 */
public class UnresolvedPathException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is a checked exception, so every caller resolving an id or path must handle the
	 * failure.
	 */
	public UnresolvedPathException(final String message) {
		super(message);
	}
}
