/*
 * Supplies the configuration service with a single properties location and a fixed priority of 0.
 * Each call to getConfigurationUris builds a new, mutable one-element list.
 */
package com.calbetra.lujp.config;

import com.calbetra.services.config.ConfigService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class ApplicationConfigServiceProvider implements ConfigService, Serializable {

	private static final long serialVersionUID = -2852515533720647156L;

	@Override
	public Integer getPriority() {
		return 0;
	}

	@Override
	public List<String> getConfigurationUris() {
		var configLocations = new ArrayList<String>();
		var applicationConfigLocation = "/config/application_config.properties";
		configLocations.add(applicationConfigLocation);
		return configLocations;
		
	}

}
