package com.calbetra.component.util.css;

/**
 * Values of the CSS property overflow.
 */
public enum Overflow {

	/**
	 * Names are the CSS keywords in upper case; getValue gives them in lower case.
	 */
	AUTO("auto"),
	HIDDEN("hidden");

	private final String value;

	Overflow(String value) {
		this.value = value;
	}

	/** The CSS value. */
	public String getValue() {
		return value;
	}
}
