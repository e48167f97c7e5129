package com.calbetra.fk.B.G;

/**
 * The import data cannot be read: a wrong password ({@link #A()} true) or unreadable data.
 */
public class G extends Exception {

	private static final long serialVersionUID = 1L;

	private final boolean wrongPassword;

	public G(final String message, final boolean wrongPassword, final Throwable cause) {
		super(message, cause);
		this.wrongPassword = wrongPassword;
	}

	/** Whether the password was wrong. */
	public boolean A() {
		return wrongPassword;
	}
}
