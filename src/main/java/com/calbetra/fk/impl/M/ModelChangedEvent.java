package com.calbetra.fk.impl.M;

import com.calbetra.fk.B.D.TransientModel;

import java.io.Serializable;

/**
 * The model changed: a value was set, or a row was added to or removed from a table.
 */
public final class ModelChangedEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so a deserialized copy returns null from getModel.
	 */
	private final transient TransientModel model;
	private final String path;
	/**
	 * Serializing the event also serializes both values, which then must be Serializable.
	 */
	private final Object oldValue;
	private final Object newValue;

	public ModelChangedEvent(final TransientModel model, final String path, final Object oldValue, final Object newValue) {
		this.model = model;
		this.path = path;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public TransientModel getModel() {
		return model;
	}

	/** The path of the changed field ("X_FIRMA", "branches[1].branchCity"), or of the table whose rows changed. */
	public String getPath() {
		return path;
	}

	@Override
	public String toString() {
		return String.format("ModelChanged[%s: %s -> %s]", path, oldValue, newValue);
	}
}
