package com.calbetra.fk.registry;

/**
 * The application properties that the start registers.
 */
public enum RegistryKey {
	/**
	 * init requires a non-null value for every constant.
	 */
	APPLICATION_CREATION_DATE, APPLICATION_VERSION, APPLICATION_NAME
}
