package com.calbetra.lujp.ui.layout.size;

/**
 * Space above a component: padding-top, margin-top, and the space above each child.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Top implements Size {

	/**
	 * XS is the only step, so a larger top space needs a new constant here and a matching spacing
	 * class.
	 */
	XS("var(--lumo-space-xs)", "spacing-t-xs");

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
		// A new array is built on each call, so a caller that changes it affects no other caller.
		return new String[] { "padding-top" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin-top" };
	}
}
