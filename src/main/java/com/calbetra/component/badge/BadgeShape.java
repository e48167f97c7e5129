package com.calbetra.component.badge;

/**
 * Shape of a badge (Lumo badge theme names).
 */
public enum BadgeShape {

	/**
	 * NORMAL has an empty theme name, so it contributes no theme names.
	 */
	NORMAL("");

	private final String themeName;

	BadgeShape(String themeName) {
		this.themeName = themeName;
	}

	/** The theme names, separated by blanks (may be empty). */
	public String getThemeName() {
		return themeName;
	}
}
