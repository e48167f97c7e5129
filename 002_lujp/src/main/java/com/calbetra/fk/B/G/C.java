package com.calbetra.fk.B.G;

/**
 * An internal error of an import.
 */
public class C extends Exception {

	private static final long serialVersionUID = 1L;

	public C(final String message, final Throwable cause) {
		super(message, cause);
	}
}
