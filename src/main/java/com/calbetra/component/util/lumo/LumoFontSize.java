package com.calbetra.component.util.lumo;

/**
 * Lumo font size custom properties.
 */
public enum LumoFontSize {

	/**
	 * Values are var() references, so the size follows the active Lumo theme.
	 */
	S("var(--lumo-font-size-s)"),
	XS("var(--lumo-font-size-xs)"),
	XXS("var(--lumo-font-size-xxs)");

	private final String value;

	LumoFontSize(String value) {
		this.value = value;
	}

	/** The CSS value. */
	public String getValue() {
		return value;
	}
}
