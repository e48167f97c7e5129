package com.calbetra.services.config;

/**
 * A configuration file could not be found or read.
 */
public class ConfigException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * The cause may be null, as for a configuration file that is not found.
	 */
	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
