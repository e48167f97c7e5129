package com.calbetra.text;

/**
 * Pads a text to a length with a pad text.
 */
public final class StringPadder {

	public enum Alignment {
		LEFT, RIGHT
	}

	private StringPadder() {
	}

	/**
	 * Pads value to length with padChar. The first alignment tells on which side the padding goes
	 * (LEFT: before the value), the second which end is cut when the value is longer (LEFT: the
	 * start), the third where the pad text is cut when it does not fit (LEFT: its start).
	 */
	public static String pad(String value, String padChar, int length, Alignment padding, Alignment truncation,
			Alignment padTruncation) {
		final String text = value == null ? "" : value;
		if (text.length() >= length) {
			// Also covers the exact length. For "abcdef" to 4, LEFT gives "cdef" and RIGHT gives
			// "abcd". A negative length throws.
			return truncation == Alignment.LEFT ? text.substring(text.length() - length) : text.substring(0, length);
		}
		final int missing = length - text.length();
		// One repeat too many, so the pad always covers missing. For missing 5 with "ab": 3
		// repeats, "ababab". An empty padChar divides by zero.
		final String pad = padChar.repeat(missing / padChar.length() + 1);
		// LEFT keeps the end ("ababab" to 5 gives "babab"); RIGHT keeps the start ("ababa").
		final String fill = padTruncation == Alignment.LEFT ? pad.substring(pad.length() - missing)
				: pad.substring(0, missing);
		return padding == Alignment.LEFT ? fill + text : text + fill;
	}
}
