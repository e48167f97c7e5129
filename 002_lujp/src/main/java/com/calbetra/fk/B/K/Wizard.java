package com.calbetra.fk.B.K;

import com.calbetra.fk.B.O.F;

import java.io.Serializable;

/**
 * The wizard of a controller: tells its active step.
 */
public final class Wizard implements Serializable {

	private static final long serialVersionUID = 1L;

	private final E controller;

	Wizard(final E controller) {
		this.controller = controller;
	}

	/** The active step for the model, or null when there is none (the model is not the controller's, or no step is visible). */
	public F F(final com.calbetra.fk.B.D.C model) {
		if (model != controller.getMainTransientModel()) {
			return null;
		}
		final String id = controller.getActiveStepId();
		if (id == null) {
			return null;
		}
		final com.calbetra.fk.impl.D.ModelDefinition.Dialog dialog = ((com.calbetra.fk.impl.D.A) model).getDefinition()
				.getDialog(id);
		return new F(id, dialog != null ? dialog.getTitle() : id);
	}
}
