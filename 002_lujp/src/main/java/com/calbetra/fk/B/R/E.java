package com.calbetra.fk.B.R;

/**
 * An id or path that the model cannot resolve.
 */
public class E extends Exception {

	private static final long serialVersionUID = 1L;

	public E(final String message) {
		super(message);
	}
}
