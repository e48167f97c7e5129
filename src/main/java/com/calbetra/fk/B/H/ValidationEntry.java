package com.calbetra.fk.B.H;

import com.calbetra.fk.B.R.ValidationLink;

import java.io.Serializable;

/**
 * A validation entry: its severity, the link to the field (path) it is about, and its message.
 */
public final class ValidationEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Severity severity;
	private final ValidationLink link;
	private final String message;

	/**
	 * No argument is checked. The link must not be null where the entry reaches
	 * DialogTree.getCaption, which reads its target.
	 */
	public ValidationEntry(final Severity severity, final ValidationLink link, final String message) {
		this.severity = severity;
		this.link = link;
		this.message = message;
	}

	/** The severity. */
	public Severity getSeverity() {
		return severity;
	}

	/** The link to the field. */
	public ValidationLink getLink() {
		return link;
	}

	/** The German message. */
	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// The link prints as its bare path, e.g. "ERROR X_FIRMA: message".
		return String.format("%s %s: %s", severity, link, message);
	}
}
