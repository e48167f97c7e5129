package com.calbetra.fk.B.H;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The entries of one validation run.
 */
public final class ValidationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<ValidationEntry> entries;

	public ValidationResult(final List<ValidationEntry> entries) {
		// The view is read-only, but changes the caller makes to the passed list still show
		// through it.
		this.entries = Collections.unmodifiableList(entries);
	}

	/** The entries, in dialog order. */
	public List<ValidationEntry> getEntries() {
		return entries;
	}
}
