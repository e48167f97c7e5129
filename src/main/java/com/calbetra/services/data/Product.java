package com.calbetra.services.data;

import java.io.Serializable;

/**
 * A stored case.
 */
public interface Product extends Serializable {

	/** The database id; null before the case is stored. */
	Long getId();

	/** The case name (a file name with the case extension). */
	String getName();
}
