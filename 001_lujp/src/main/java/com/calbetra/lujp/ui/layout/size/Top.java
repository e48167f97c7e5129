package com.calbetra.lujp.ui.layout.size;

/**
 * Space above a component: padding-top, margin-top, and the space above each child.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Top implements Size {

	/** Auto margins, e.g. to centre a block; no spacing class. */
	AUTO("auto", null),
	XS("var(--lumo-space-xs)", "spacing-t-xs"),
	S("var(--lumo-space-s)", "spacing-t-s"),
	M("var(--lumo-space-m)", "spacing-t-m"),
	L("var(--lumo-space-l)", "spacing-t-l"),
	XL("var(--lumo-space-xl)", "spacing-t-xl"),
	RESPONSIVE_M("var(--lujp-space-r-m)", "spacing-t-responsive-m"),
	RESPONSIVE_L("var(--lujp-space-r-l)", "spacing-t-responsive-l");

	private final String variable;
	private final String spacingClassName;

	Top(String variable, String spacingClassName) {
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
		return new String[] { "padding-top" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin-top" };
	}
}
