package com.calbetra.lujp.ui.layout.size;

/**
 * Space on the left of a component: padding-left, margin-left, and the space left of each child.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Left implements Size {

	/**
	 * One Lumo step; the class spaces children from the left.
	 */
	S("var(--lumo-space-s)", "spacing-l-s");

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
		// A new array on each call, so a caller may change it freely.
		return new String[] { "padding-left" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin-left" };
	}
}
