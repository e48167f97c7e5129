/*
 * A single shared wrapper around the JDK logger "com.calbetra" that logs errors at SEVERE.
 */
package com.calbetra.logging;

import java.util.logging.Level;

/**
 * The framework's logger.
 */
public final class Logging {

	private static final Logging LOGGER = new Logging();

	private final java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.calbetra");

	private Logging() {
	}

	public static Logging getLogger() {
		return LOGGER;
	}

	public void error(String message, Throwable e) {
		logger.log(Level.SEVERE, message, e);
	}
}
