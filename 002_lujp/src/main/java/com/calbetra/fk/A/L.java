package com.calbetra.fk.A;

import com.calbetra.fk.B.D.C;

import java.io.Serializable;

/**
 * Event: the model of the open case was replaced (e.g. a case was opened or imported).
 */
public final class L implements Serializable {

	private static final long serialVersionUID = 1L;

	private final transient C model;

	public L(final C model) {
		this.model = model;
	}

	/** The new model. */
	public C getModel() {
		return model;
	}
}
