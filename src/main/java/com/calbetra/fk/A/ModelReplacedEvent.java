package com.calbetra.fk.A;

import com.calbetra.fk.B.D.TransientModel;

import java.io.Serializable;

/**
 * Event: the model of the open case was replaced (e.g. a case was opened or imported).
 */
public final class ModelReplacedEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient: after serialization getModel() returns null.
	 */
	private final transient TransientModel model;

	public ModelReplacedEvent(final TransientModel model) {
		this.model = model;
	}

	/** The new model. */
	public TransientModel getModel() {
		return model;
	}
}
