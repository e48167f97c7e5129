/*
 * Enumerates one custom tabs variant, which carries the name string that getVariantName returns.
 */
package com.calbetra.lujp.ui;

public enum CustomTabsVariants {

	LU_CUSTOM_TABS_VARIANT("lu-custom-tabs-theme");

	private final String variant;

	private CustomTabsVariants(String variantName) {
		this.variant = variantName;
	}

	/**
	 * @return the variant
	 */
	public String getVariantName() {
		return variant;
	}

}
