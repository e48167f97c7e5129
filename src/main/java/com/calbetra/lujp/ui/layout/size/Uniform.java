package com.calbetra.lujp.ui.layout.size;

/**
 * The same space on all four sides: padding or margin, and the space around each child.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Uniform implements Size {

	/**
	 * Unlike the other Size constants, this one reads a --lujp variable rather than a --lumo one.
	 */
	RESPONSIVE_M("var(--lujp-space-r-m)", "spacing-u-responsive-m");

	private final String variable;
	private final String spacingClassName;

	Uniform(String variable, String spacingClassName) {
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
		// The single shorthand property sets all four sides at once, so only one attribute is
		// returned.
		return new String[] { "padding" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin" };
	}
}
