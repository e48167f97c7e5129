/*
 * Holds the application properties in a static map that init fills at start; get reads from it
 * afterwards.
 */
package com.calbetra.fk.registry;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * The application properties registered once at start.
 */
public final class Registry {

	/**
	 * Volatile, so readers see the map init publishes; until then get returns null.
	 */
	private static volatile Map<RegistryKey, Object> properties = Collections.emptyMap();

	private Registry() {
	}

	public static void init(final Map<RegistryKey, Object> values) {
		for (final RegistryKey key : RegistryKey.values()) {
			if (values.get(key) == null) {
				throw new IllegalArgumentException(String.format("registry value %s missing", key));
			}
		}
		// Copied into an unmodifiable map, so later changes to the caller's map have no effect.
		properties = Collections.unmodifiableMap(new EnumMap<>(values));
	}

	public static Object get(final RegistryKey key) {
		return properties.get(key);
	}
}
