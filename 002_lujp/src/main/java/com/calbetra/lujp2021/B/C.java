package com.calbetra.lujp2021.B;

/**
 * The tax office's e-filing service refused a submission; {@link #A()} is its error code
 * ({@value #INVALID_TAX_YEAR}, {@value #INVALID_CREDENTIALS}, {@value #MAX_SUBMISSION_COUNT},
 * {@value #OTHER} or another code the service names).
 */
public class C extends Exception {

	private static final long serialVersionUID = 1L;

	public static final String INVALID_TAX_YEAR = "INVALID_TAX_YEAR";
	public static final String INVALID_CREDENTIALS = "INVALID_CREDENTIALS";
	public static final String MAX_SUBMISSION_COUNT = "MAX_SUBMISSION_COUNT";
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
