package com.calbetra.messages;

/**
 * Texts for log messages.
 */
public final class Messages {

	private Messages() {
	}

	/** The text naming an object: its class and its string form. */
	public static String format(Object source) {
		// Null gives "null"; an Integer 5 gives "Integer: 5".
		return source == null ? "null" : String.format("%s: %s", source.getClass().getSimpleName(), source);
	}
}
