package com.calbetra.component.util.css;

/**
 * Values of the CSS property font-weight.
 */
public enum FontWeight {

	/**
	 * A constant cannot start with a digit, hence the underscore; the CSS value is just 600.
	 */
	_600("600");

	private final String value;

	FontWeight(String value) {
		this.value = value;
	}

	/** The CSS value. */
	public String getValue() {
		return value;
	}
}
