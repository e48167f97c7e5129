package com.calbetra.platform;

/**
 * Told whether the program runs as a desktop program (true) or served to a browser (false).
 */
public final class PlatformSettings {

	/**
	 * Holds only static methods, so it is never instantiated.
	 */
	private PlatformSettings() {
	}

	/** Nothing in the program reads the flag, so it is not kept. */
	public static void setDesktop(boolean value) {
	}
}
