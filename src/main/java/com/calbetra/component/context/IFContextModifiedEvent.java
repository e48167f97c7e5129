package com.calbetra.component.context;

import java.io.Serializable;

/**
 * Posted on the UI's event bus when an {@link IFContextColumnView} gained or lost columns (rows of
 * its table were added or removed).
 */
public class IFContextModifiedEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String tableId;

	private final int currentSize;

	public IFContextModifiedEvent(int currentSize) {
		// Carries no table id, so listeners cannot tell which view posted it.
		this(null, currentSize);
	}

	public IFContextModifiedEvent(String tableId, int currentSize) {
		this.tableId = tableId;
		// The count after the change, e.g. 0 after the last column was removed.
		this.currentSize = currentSize;
	}

	/** The table of the view, or null. */
	public String getTableId() {
		return tableId;
	}

	/** The number of columns now shown. */
	public int getCurrentSize() {
		return currentSize;
	}

	@Override
	public String toString() {
		return "IFContextModifiedEvent[" + tableId + ", " + currentSize + "]";
	}
}
