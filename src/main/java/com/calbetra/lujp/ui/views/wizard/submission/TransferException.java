/*
 * Checked exception from a submission transfer that carries a string error code with its message;
 * the constants are the known codes. SubmissionView lowercases the code to build an error message
 * key. The no-argument constructor leaves the code null.
 */
package com.calbetra.lujp.ui.views.wizard.submission;

public class TransferException extends Exception {

	private static final long serialVersionUID = -972767872920593470L;
	
	public static final String ACTION_ERROR = "ACTION_EXCEPTION";
	public static final String SERVICE_ERROR_TAX_YEAR = "INVALID_TAX_YEAR";
	public static final String SERVICE_ERROR_CREDENTIALS = "INVALID_CREDENTIALS";
	public static final String SERVICE_ERROR_MAX_SUBMISSION_COUNT = "MAX_SUBMISSION_COUNT";
	public static final String SERVICE_ERROR_OTHER = "OTHER";

	private String errorCode;

	public TransferException() {
	}

	public TransferException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public TransferException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
