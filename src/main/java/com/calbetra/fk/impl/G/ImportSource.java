package com.calbetra.fk.impl.G;

/**
 * The sources of an import.
 */
public enum ImportSource {
	/** A case file of the previous tax year. */
	LOCAL_PREVIOUS_YEAR;

	/** The name of the import definition (properties {@code import.<name>.*}). */
	public String getDefinitionName() {
		// Renaming a constant changes which import definition applies.
		return name();
	}
}
