/*
 * Each of the four constants holds a complete CSS var() expression for one Lumo text colour
 * property; getValue returns that string unchanged.
 */
package com.calbetra.component.util.lumo;

/**
 * Lumo text colour custom properties.
 */
public enum LumoTextColor {

	BODY("var(--lumo-body-text-color)"),
	PRIMARY("var(--lumo-primary-text-color)"),
	ERROR("var(--lumo-error-text-color)"),
	SUCCESS("var(--lumo-success-text-color)");

	/**
	 * Only this string is the CSS value; the constant's name is not used for it.
	 */
	private final String value;

	LumoTextColor(String value) {
		this.value = value;
	}

	/** The CSS value. */
	public String getValue() {
		return value;
	}
}
