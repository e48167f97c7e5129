package com.calbetra.lujp.ui.layout.size;

/**
 * Space on the left of a component: padding-left, margin-left, and the space left of each child.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Left implements Size {

	/** Auto margins, e.g. to centre a block; no spacing class. */
	AUTO("auto", null),
	XS("var(--lumo-space-xs)", "spacing-l-xs"),
	S("var(--lumo-space-s)", "spacing-l-s"),
	M("var(--lumo-space-m)", "spacing-l-m"),
	L("var(--lumo-space-l)", "spacing-l-l"),
	XL("var(--lumo-space-xl)", "spacing-l-xl"),
	RESPONSIVE_M("var(--lujp-space-r-m)", "spacing-l-responsive-m"),
	RESPONSIVE_L("var(--lujp-space-r-l)", "spacing-l-responsive-l");

	private final String variable;
	private final String spacingClassName;

	Left(String variable, String spacingClassName) {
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
		return new String[] { "padding-left" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin-left" };
	}
}
