package com.calbetra.platform;

/**
 * Whether the program runs as a desktop program (true) or served to a browser (false).
 */
public final class PlatformSettings {

	private static volatile boolean desktop;

	private PlatformSettings() {
	}

	public static void setDesktop(boolean value) {
		desktop = value;
	}

	public static boolean isDesktop() {
		return desktop;
	}
}
