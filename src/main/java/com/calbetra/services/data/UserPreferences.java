package com.calbetra.services.data;

import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

import com.calbetra.services.logging.Loggable;

/**
 * The preferences of a user: the folder of the case files ("tax cases path") and the proxy
 * settings.
 */
public class UserPreferences implements Serializable, Loggable {

	private static final long serialVersionUID = 1L;

	private String productStorageLocation;

	private String defaultProductStorageLocationName;

	/**
	 * Primitive: setUseProxy turns null into false.
	 */
	private boolean useProxy;

	private String proxyHost;

	private Integer proxyPort;

	public String getProductStorageLocation() {
		return productStorageLocation;
	}

	public void setProductStorageLocation(String productStorageLocation) {
		this.productStorageLocation = productStorageLocation;
	}

	/**
	 * Sets a new folder for the case files; a blank value keeps the current one.
	 */
	public void changeProductStorageLocation(String location) {
		if (location != null && !location.isBlank()) {
			// Stored trimmed: "  /data/cases " becomes "/data/cases". Null or blank leaves the old
			// value.
			this.productStorageLocation = location.trim();
		}
	}

	public String getDefaultProductStorageLocationName() {
		return defaultProductStorageLocationName;
	}

	public void setDefaultProductStorageLocationName(String defaultProductStorageLocationName) {
		this.defaultProductStorageLocationName = defaultProductStorageLocationName;
	}

	/**
	 * Without a storage location yet, the location becomes the folder named
	 * {@link #getDefaultProductStorageLocationName()} in the data folder ({@code user.data}, else
	 * {@code user.home}); the folder is created when missing.
	 */
	public void initTaxCasesLocation() {
		// An existing non-blank location is never replaced here.
		if (productStorageLocation != null && !productStorageLocation.isBlank()) {
			return;
		}
		// The user.data system property wins; user.home is used when it is unset or blank.
		String base = System.getProperty("user.data");
		if (base == null || base.isBlank()) {
			base = System.getProperty("user.home");
		}
		// The folder name falls back to "taxcases" when no default name is set.
		final String name = defaultProductStorageLocationName != null && !defaultProductStorageLocationName.isBlank()
				? defaultProductStorageLocationName
				: "taxcases";
		// Made absolute so the stored location does not depend on the working directory.
		final Path location = Paths.get(base, name).toAbsolutePath();
		try {
			Files.createDirectories(location);
		} catch (Exception e) {
			// A failure is only logged.
			getLogger().log(Level.WARNING,
					String.format("cannot create the tax cases folder %s", location), e);
		}
		// Set even when creating the folder failed.
		this.productStorageLocation = location.toString();
	}

	public boolean isUseProxy() {
		return useProxy;
	}

	public void setUseProxy(Boolean useProxy) {
		// Null counts as false.
		this.useProxy = Boolean.TRUE.equals(useProxy);
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public Integer getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(Integer proxyPort) {
		this.proxyPort = proxyPort;
	}
}
