package com.calbetra.services.logging;

import java.util.logging.Logger;

/**
 * Gives a class its own java.util.logging logger.
 */
public interface Loggable {

	/**
	 * Looks the logger up on each call, named after the runtime class.
	 */
	default Logger getLogger() {
		return Logger.getLogger(getClass().getName());
	}
}
