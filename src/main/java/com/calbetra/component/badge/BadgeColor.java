package com.calbetra.component.badge;

/**
 * Colour of a badge (Lumo badge theme names).
 */
public enum BadgeColor {

	/**
	 * Each constant holds one or more blank-separated theme names, returned together as one
	 * string.
	 */
	NORMAL_PRIMARY("badge primary"),
	ERROR_PRIMARY("badge error primary");

	private final String themeName;

	BadgeColor(String themeName) {
		this.themeName = themeName;
	}

	/** The theme names, separated by blanks (may be empty). */
	public String getThemeName() {
		return themeName;
	}
}
