package com.calbetra.fk.A;

/**
 * There is no active case (e.g. a wizard page was opened without one).
 */
public class K extends Exception {

	private static final long serialVersionUID = 1L;

	public K() {
		super("no active case");
	}

	public K(final String message) {
		super(message);
	}
}
