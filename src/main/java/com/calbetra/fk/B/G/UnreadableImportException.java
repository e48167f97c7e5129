package com.calbetra.fk.B.G;

/**
 * The import data cannot be read: a wrong password ({@link #isWrongPassword()} true) or unreadable data.
 */
public class UnreadableImportException extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean wrongPassword;

	public UnreadableImportException(final String message, final boolean wrongPassword, final Throwable cause) {
		super(message, cause);
		// Lets callers tell a wrong password from unreadable data.
		this.wrongPassword = wrongPassword;
	}

	/** Whether the password was wrong. */
	public boolean isWrongPassword() {
		return wrongPassword;
	}
}
