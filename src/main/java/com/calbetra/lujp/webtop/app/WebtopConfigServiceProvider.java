/*
 * Registers the webtop properties file as the only configuration URI this service supplies, at
 * priority 1; a new list is built on each call.
 */
package com.calbetra.lujp.webtop.app;

import com.calbetra.services.config.ConfigException;
import com.calbetra.services.config.ConfigService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class WebtopConfigServiceProvider implements ConfigService, Serializable {

	private static final long serialVersionUID = 7204038019894609167L;

	@Override
	public Integer getPriority() {
		return 1;
	}

	@Override
	public final List<String> getConfigurationUris() throws ConfigException {
		final List<String> uris = new ArrayList<>();
		uris.add("/config/webtop_config.properties");
		return uris;
	}

}
