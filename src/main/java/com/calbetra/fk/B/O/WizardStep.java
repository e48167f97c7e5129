package com.calbetra.fk.B.O;

import java.io.Serializable;

/**
 * A wizard step.
 */
public final class WizardStep implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String title;

	/**
	 * Nothing is checked; the title equals the id when the definition has no dialog for the step.
	 */
	public WizardStep(final String id, final String title) {
		this.id = id;
		this.title = title;
	}

	/** The dialog id (route) of the step. */
	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public String toString() {
		// Gives only the id, so a step used as text yields its route.
		return id;
	}
}
