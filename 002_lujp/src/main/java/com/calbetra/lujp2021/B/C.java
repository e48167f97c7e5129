package com.calbetra.lujp2021.B;

/**
 * The tax office's e-filing service refused a submission; {@link #A()} is its error code
 * ({@value com.calbetra.lujp.ui.views.wizard.submission.TransferException#SERVICE_ERROR_TAX_YEAR},
 * {@value com.calbetra.lujp.ui.views.wizard.submission.TransferException#SERVICE_ERROR_CREDENTIALS},
 * {@value com.calbetra.lujp.ui.views.wizard.submission.TransferException#SERVICE_ERROR_MAX_SUBMISSION_COUNT},
 * {@value #OTHER} or another code the service names).
 */
public class C extends Exception {

	private static final long serialVersionUID = 1L;

	public static final String OTHER = "OTHER";

	private final String code;

	public C(String code, String message) {
		super(message);
		this.code = code == null || code.trim().isEmpty() ? OTHER : code.trim().toUpperCase(java.util.Locale.ROOT);
	}

	/** The error code. */
	public String A() {
		return code;
	}
}
