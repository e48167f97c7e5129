package com.calbetra.fk.C.A;

import java.io.Serializable;

/**
 * Answer: navigate to a location ("dialogId" or "dialogId/componentId").
 */
public final class WizardNavigationEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String location;

	/**
	 * The location is "dialogId" or "dialogId/componentId", e.g. "step/branchCanton", with no
	 * leading slash.
	 */
	public WizardNavigationEvent(final String location) {
		this.location = location;
	}

	/** The location for {@code UI.navigate}. */
	public String getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return "Navigate[" + location + "]";
	}
}
