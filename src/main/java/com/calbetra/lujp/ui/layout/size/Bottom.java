package com.calbetra.lujp.ui.layout.size;

/**
 * Space below a component: padding-bottom, margin-bottom, and the space below each child.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Bottom implements Size {

	/**
	 * The class name is used for the space below each child, and the variable for padding or
	 * margin.
	 */
	XS("var(--lumo-space-xs)", "spacing-b-xs");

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
		// A new array on each call, so a caller may change it without affecting others.
		return new String[] { "padding-bottom" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin-bottom" };
	}
}
