package com.calbetra.fk.B.H;

import com.calbetra.fk.B.R.L;

import java.io.Serializable;

/**
 * A validation entry: its severity, the link to the field (path) it is about, and its message.
 */
public final class F implements Serializable {

	private static final long serialVersionUID = 1L;

	private final A severity;
	private final L link;
	private final String message;

	public F(final A severity, final L link, final String message) {
		this.severity = severity;
		this.link = link;
		this.message = message;
	}

	/** The severity. */
	public A A() {
		return severity;
	}

	/** The link to the field. */
	public L C() {
		return link;
	}

	/** The German message. */
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return String.format("%s %s: %s", severity, link, message);
	}
}
