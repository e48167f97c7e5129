package com.calbetra.lujp.ui.layout.size;

/**
 * Space on the right of a component: padding-right, margin-right, and the space right of each child but the last.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Right implements Size {

	/**
	 * Each constant pairs the CSS variable used for padding and margin with the class name used
	 * for the space between children.
	 */
	XS("var(--lumo-space-xs)", "spacing-r-xs"),
	S("var(--lumo-space-s)", "spacing-r-s"),
	M("var(--lumo-space-m)", "spacing-r-m");

	private final String variable;
	private final String spacingClassName;

	Right(String variable, String spacingClassName) {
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
		return new String[] { "padding-right" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin-right" };
	}
}
