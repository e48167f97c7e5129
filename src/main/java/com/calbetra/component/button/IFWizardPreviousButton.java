/*
 * Backward step of the main wizard: the base class calls move on a click, and calls canMove on
 * attach and on each model change to enable or disable the button.
 */
package com.calbetra.component.button;

import com.vaadin.flow.component.icon.VaadinIcon;

/**
 * Moves the main wizard of the open case one step back.
 */
public class IFWizardPreviousButton extends IFWizardStepButton {

	private static final long serialVersionUID = 1L;

	public IFWizardPreviousButton() {
		// The left arrow stays before the caption, since the icon is not moved after the text.
		super(VaadinIcon.ARROW_LEFT.create(), "wizard-previous-button", "previous.button");
	}

	@Override
	void move(com.calbetra.fk.B.K.WizardController wizard, String step) {
		wizard.previous(step);
	}

	@Override
	boolean canMove(com.calbetra.fk.B.K.WizardController wizard, String step) {
		return wizard.hasPrevious(step);
	}
}
