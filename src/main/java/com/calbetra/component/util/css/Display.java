package com.calbetra.component.util.css;

/**
 * Values of the CSS property display.
 */
public enum Display {

	/**
	 * Underscore where CSS has a hyphen; getValue gives the CSS text.
	 */
	INLINE_FLEX("inline-flex");

	private final String value;

	Display(String value) {
		this.value = value;
	}

	/** The CSS value. */
	public String getValue() {
		return value;
	}
}
