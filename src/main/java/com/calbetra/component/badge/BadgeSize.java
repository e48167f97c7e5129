package com.calbetra.component.badge;

/**
 * Size of a badge (Lumo badge theme names).
 */
public enum BadgeSize {

	/**
	 * S maps to the single theme name "small".
	 */
	S("small");

	private final String themeName;

	BadgeSize(String themeName) {
		this.themeName = themeName;
	}

	/** The theme names, separated by blanks (may be empty). */
	public String getThemeName() {
		return themeName;
	}
}
