package com.calbetra.lujp.ui.layout.css;

/**
 * Icon sizes from the Lumo theme.
 */
public enum IconSize {

	/**
	 * Each value is a Lumo custom property, resolved by the browser.
	 */
	S("var(--lumo-icon-size-s)"),
	M("var(--lumo-icon-size-m)"),
	L("var(--lumo-icon-size-l)");

	private final String value;

	IconSize(String value) {
		this.value = value;
	}

	/**
	 * The CSS size, usable as width and height.
	 */
	public String getValue() {
		return value;
	}
}
