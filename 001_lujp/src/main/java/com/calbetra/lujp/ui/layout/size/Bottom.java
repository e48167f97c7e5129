package com.calbetra.lujp.ui.layout.size;

/**
 * Space below a component: padding-bottom, margin-bottom, and the space below each child.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Bottom implements Size {

	/** Auto margins, e.g. to centre a block; no spacing class. */
	AUTO("auto", null),
	XS("var(--lumo-space-xs)", "spacing-b-xs"),
	S("var(--lumo-space-s)", "spacing-b-s"),
	M("var(--lumo-space-m)", "spacing-b-m"),
	L("var(--lumo-space-l)", "spacing-b-l"),
	XL("var(--lumo-space-xl)", "spacing-b-xl"),
	RESPONSIVE_M("var(--lujp-space-r-m)", "spacing-b-responsive-m"),
	RESPONSIVE_L("var(--lujp-space-r-l)", "spacing-b-responsive-l");

	private final String variable;
	private final String spacingClassName;

	Bottom(String variable, String spacingClassName) {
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
		return new String[] { "padding-bottom" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin-bottom" };
	}
}
