package com.calbetra.services;

/**
 * A case file of another tax year or version was imported.
 */
public class IncompatibleCaseFileException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message; no cause is kept.
	 */
	public IncompatibleCaseFileException(String message) {
		super(message);
	}
}
