package com.calbetra.component.crud;

/**
 * Theme variants of the CRUD component.
 */
public enum IFCrudVariant {

	/**
	 * The string is the theme name the CRUD's styles match on.
	 */
	TOOLBAR_ON_TOP("toolbar-on-top");

	private final String variantName;

	IFCrudVariant(String variantName) {
		this.variantName = variantName;
	}

	/** The theme name to add to the CRUD. */
	public String getVariantName() {
		return variantName;
	}
}
