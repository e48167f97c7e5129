package com.calbetra.lujp2021.B;

/**
 * The tax office's e-filing service refused a submission; {@link #getCode()} is its error code
 * ({@value com.calbetra.lujp.ui.views.wizard.submission.TransferException#SERVICE_ERROR_TAX_YEAR},
 * {@value com.calbetra.lujp.ui.views.wizard.submission.TransferException#SERVICE_ERROR_CREDENTIALS},
 * {@value com.calbetra.lujp.ui.views.wizard.submission.TransferException#SERVICE_ERROR_MAX_SUBMISSION_COUNT},
 * {@value #OTHER} or another code the service names).
 */
public class SubmissionRefusedException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final String OTHER = "OTHER";

	private final String code;

	public SubmissionRefusedException(String code, String message) {
		super(message);
		// A null or blank code becomes OTHER; any other code is trimmed and upper-cased in the
		// root locale, so " other " and "OTHER" give the same code.
		this.code = code == null || code.trim().isEmpty() ? OTHER : code.trim().toUpperCase(java.util.Locale.ROOT);
	}

	/** The error code. */
	public String getCode() {
		return code;
	}
}
