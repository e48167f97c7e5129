package com.calbetra.B;

import java.util.List;

/**
 * List helpers.
 */
public final class K {

	private K() {
	}

	/** True when the list is null or empty. */
	public static boolean C(final List<String> list) {
		return list == null || list.isEmpty();
	}
}
