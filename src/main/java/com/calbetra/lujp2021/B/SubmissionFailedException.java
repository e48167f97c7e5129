package com.calbetra.lujp2021.B;

/**
 * An online submission could not be carried out on this side: no end-point, the service not
 * reachable, an answer that cannot be read, a model that cannot be written.
 */
public class SubmissionFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked and apart from SubmissionRefusedException, so callers can tell a local failure from
	 * a refusal.
	 */
	public SubmissionFailedException(String message) {
		super(message);
	}

	public SubmissionFailedException(String message, Throwable cause) {
		super(message, cause);
	}
}
