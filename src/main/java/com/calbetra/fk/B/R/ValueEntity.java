package com.calbetra.fk.B.R;

import java.io.Serializable;

/**
 * A value entity: one field of the root or of a row. It reads the current value each time.
 */
public final class ValueEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ModelEntity owner;
	private final String id;

	/**
	 * Only the owner and the id are held, never the value itself.
	 */
	public ValueEntity(final ModelEntity owner, final String id) {
		this.owner = owner;
		this.id = id;
	}

	/** The value (Long, Double, Boolean, String, LocalDate or null). */
	public Object getValue() {
		// Reads through the owner each time, so it always reflects the latest setValue.
		return owner.getValue(id);
	}

	public void setValue(final Object value) {
		owner.setValue(id, value);
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return owner.pathOf(id);
	}

	@Override
	public String toString() {
		// Reads the value at call time.
		return getPath() + "=" + getValue();
	}
}
