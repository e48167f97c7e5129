package com.calbetra.lujp.ui.layout.size;

/**
 * The same space on all four sides: padding or margin, and the space around each child.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Uniform implements Size {

	XS("var(--lumo-space-xs)", "spacing-u-xs"),
	S("var(--lumo-space-s)", "spacing-u-s"),
	M("var(--lumo-space-m)", "spacing-u-m"),
	L("var(--lumo-space-l)", "spacing-u-l"),
	XL("var(--lumo-space-xl)", "spacing-u-xl"),
	RESPONSIVE_M("var(--lujp-space-r-m)", "spacing-u-responsive-m"),
	RESPONSIVE_L("var(--lujp-space-r-l)", "spacing-u-responsive-l");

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
		return new String[] { "padding" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin" };
	}
}
