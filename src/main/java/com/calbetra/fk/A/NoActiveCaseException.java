package com.calbetra.fk.A;

/**
 * There is no active case (e.g. a wizard page was opened without one).
 */
public class NoActiveCaseException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoActiveCaseException() {
		super("no active case");
	}

	public NoActiveCaseException(final String message) {
		super(message);
	}
}
