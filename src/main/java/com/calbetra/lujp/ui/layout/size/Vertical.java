package com.calbetra.lujp.ui.layout.size;

/**
 * Space above and below a component: top and bottom padding or margin, and the space between children in a column.
 * The spacing classes are defined in the lujp-theme styles.
 */
public enum Vertical implements Size {

	/**
	 * Each constant pairs the CSS variable used for padding and margin with the class name used
	 * for the space between children.
	 */
	S("var(--lumo-space-s)", "spacing-v-s"),
	M("var(--lumo-space-m)", "spacing-v-m");

	private final String variable;
	private final String spacingClassName;

	Vertical(String variable, String spacingClassName) {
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
		// Two properties are returned, so a caller sets the same value on both the top and the
		// bottom.
		return new String[] { "padding-top", "padding-bottom" };
	}

	@Override
	public String[] getMarginAttributes() {
		return new String[] { "margin-top", "margin-bottom" };
	}
}
