package com.calbetra.fk.impl.G;

/**
 * The sources of an import.
 */
public enum E {
	/** A case file of the previous tax year. */
	LOCAL_PREVIOUS_YEAR;

	/** The name of the import definition (properties {@code import.<name>.*}). */
	public String A() {
		return name();
	}
}
