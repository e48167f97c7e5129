package com.calbetra.services.data;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * Conversions of stored dates for display.
 */
final class Dates {

	private Dates() {
	}

	/** The date as local date-time in the given offset, or in the system's zone when none is given. */
	static LocalDateTime toLocal(OffsetDateTime date, ZoneOffset offset) {
		// A missing date stays missing.
		if (date == null) {
			return null;
		}
		if (offset != null) {
			return date.withOffsetSameInstant(offset).toLocalDateTime();
		}
		// The JVM's default zone applies its own daylight-saving rules, unlike a fixed offset.
		return date.atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
	}
}
