package com.calbetra.B;

import java.util.List;

/**
 * List helpers.
 */
public final class ListHelper {

	private ListHelper() {
	}

	/** True when the list is null or empty. */
	public static boolean isNullOrEmpty(final List<String> list) {
		// Null counts as empty, so callers need no separate null check.
		return list == null || list.isEmpty();
	}
}
