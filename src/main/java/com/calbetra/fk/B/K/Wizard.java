package com.calbetra.fk.B.K;

import com.calbetra.fk.B.O.WizardStep;

import java.io.Serializable;

/**
 * The wizard of a controller: tells its active step.
 */
public final class Wizard implements Serializable {

	private static final long serialVersionUID = 1L;

	private final WizardController controller;

	Wizard(final WizardController controller) {
		this.controller = controller;
	}

	/** The active step for the model, or null when there is none (the model is not the controller's, or no step is visible). */
	public WizardStep getActiveStep(final com.calbetra.fk.B.D.TransientModel model) {
		// This is an identity check: only the controller's own model has an active step, and any
		// other model gets null.
		if (model != controller.getMainTransientModel()) {
			return null;
		}
		final String id = controller.getActiveStepId();
		if (id == null) {
			return null;
		}
		final com.calbetra.fk.impl.D.ModelDefinition.Dialog dialog = ((com.calbetra.fk.impl.D.AbstractFormModel) model).getDefinition()
				.getDialog(id);
		// A step id the definition has no dialog for still yields a step, titled by its id.
		return new WizardStep(id, dialog != null ? dialog.getTitle() : id);
	}
}
