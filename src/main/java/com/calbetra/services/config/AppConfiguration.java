package com.calbetra.services.config;

import com.calbetra.services.logging.Loggable;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.apache.commons.configuration2.BaseConfiguration;
import org.apache.commons.configuration2.Configuration;
import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.io.FileHandler;

/**
 * The application's configuration: the properties files of all {@link ConfigService} providers,
 * those of higher priority overriding those of lower priority, plus the values set at run time.
 */
public class AppConfiguration implements Serializable, Loggable {

	private static final long serialVersionUID = 1L;

	/** The key whose value "web" selects web mode; any other value means webtop mode. */
	public static final String MODE = "app.mode";

	/**
	 * Not serialized, and field initializers do not run on deserialization, so a deserialized
	 * instance holds null here.
	 */
	private final transient Configuration configuration = new BaseConfiguration();

	public AppConfiguration() {
		final List<ConfigService> providers = new ArrayList<>();
		ServiceLoader.load(ConfigService.class).forEach(providers::add);
		// Ascending priority: later providers load last and overwrite earlier values, so the
		// highest priority wins. getPriority must not return null, as it is compared naturally.
		providers.sort(Comparator.comparing(ConfigService::getPriority));
		for (final ConfigService provider : providers) {
			// A failing provider is logged and skipped; the others still load, and values from its
			// files read before the failure stay.
			try {
				for (final String uri : provider.getConfigurationUris()) {
					load(uri);
				}
			} catch (ConfigException e) {
				getLogger().log(Level.SEVERE, String.format("%s: configuration of %s not loaded",
						getClass().getSimpleName(), provider.getClass().getName()), e);
			}
		}
	}

	private void load(final String uri) throws ConfigException {
		try (InputStream in = AppConfiguration.class.getResourceAsStream(uri)) {
			if (in == null) {
				throw new ConfigException(String.format("missing configuration %s", uri), null);
			}
			final PropertiesConfiguration properties = new PropertiesConfiguration();
			new FileHandler(properties).load(in, "UTF-8");
			// setProperty replaces any earlier value of the key, which is how one file overrides
			// another.
			properties.getKeys().forEachRemaining(key -> configuration.setProperty(key, properties.getProperty(key)));
		} catch (ConfigException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigException(String.format("cannot read configuration %s", uri), e);
		}
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public String getString(String key) {
		return configuration.getString(key);
	}

	public Integer getInt(String key) {
		// Null when the key is not set.
		return configuration.getInteger(key, null);
	}

	public int getInt(String key, int defaultValue) {
		return configuration.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return configuration.getLong(key, defaultValue);
	}

	public Double getDouble(String key) {
		return configuration.getDouble(key, null);
	}

	public double getDouble(String key, double defaultValue) {
		return configuration.getDouble(key, defaultValue);
	}

	/** Whether the program runs in web mode (hosted) rather than webtop mode (desktop). */
	public boolean isWebMode() {
		// An unset key or any other value means webtop mode; the match ignores case, so "WEB"
		// counts.
		return "web".equalsIgnoreCase(configuration.getString(MODE));
	}

	/** The value of the key split at the separator, trimmed; empty when the key is not set. */
	public List<String> getList(String key, String separator) {
		final String value = configuration.getString(key);
		if (value == null || value.isBlank()) {
			return new ArrayList<>();
		}
		// The separator is quoted, so "." or "|" split literally. Example: "a, b ,c" with ","
		// gives [a, b, c]; "a,,b" keeps an empty middle item; a trailing separator adds nothing.
		return List.of(value.split(java.util.regex.Pattern.quote(separator))).stream().map(String::trim)
				.collect(Collectors.toCollection(ArrayList::new));
	}

	/** The temporary folder of the application. */
	public String getTemporaryFolder() {
		// Falls back to the JVM temporary directory when app.tmp.folder is not set.
		return configuration.getString("app.tmp.folder", System.getProperty("java.io.tmpdir"));
	}
}
