package com.calbetra.services.config;

import java.util.List;

/**
 * A provider of configuration files, found through {@link java.util.ServiceLoader}. Of two
 * providers that set the same key, the one with the higher priority wins.
 */
public interface ConfigService {

	/**
	 * Lower values load first and are overridden; must not be null.
	 */
	Integer getPriority();

	/** Class path locations of properties files. */
	List<String> getConfigurationUris() throws ConfigException;
}
