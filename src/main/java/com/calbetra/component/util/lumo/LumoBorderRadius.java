package com.calbetra.component.util.lumo;

/**
 * Lumo border radius custom properties.
 */
public enum LumoBorderRadius {

	/**
	 * Values are var() references, so the radius follows the active Lumo theme.
	 */
	M("var(--lumo-border-radius-m)"),
	L("var(--lumo-border-radius-l)");

	private final String value;

	LumoBorderRadius(String value) {
		this.value = value;
	}

	/** The CSS value. */
	public String getValue() {
		return value;
	}
}
