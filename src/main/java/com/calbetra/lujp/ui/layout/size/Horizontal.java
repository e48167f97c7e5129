package com.calbetra.lujp.ui.layout.size;

/**
 * Space on both sides of a component: left and right padding or margin, and the space between children in a row.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Horizontal implements Size {

	/** Auto margins, e.g. to centre a block; no spacing class. */
	AUTO("auto", null),
	/**
	 * Values come from the lujp-theme custom properties, not Lumo ones.
	 */
	RESPONSIVE_M("var(--lujp-space-r-m)", "spacing-h-responsive-m"),
	RESPONSIVE_L("var(--lujp-space-r-l)", "spacing-h-responsive-l");

	private final String variable;
	private final String spacingClassName;

	Horizontal(String variable, String spacingClassName) {
		this.variable = variable;
		this.spacingClassName = spacingClassName;
	}

	@Override
	public String getVariable() {
		return variable;
	}

	@Override
	public String getSpacingClassName() {
		return spacingClassName;
	}

	@Override
	public String[] getPaddingAttributes() {
		// Both sides always get the same value.
		return new String[] { "padding-left", "padding-right" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin-left", "margin-right" };
	}
}
