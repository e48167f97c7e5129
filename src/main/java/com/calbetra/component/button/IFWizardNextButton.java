/*
 * Forward step of the main wizard: the base class calls move on a click, and calls canMove on
 * attach and on each model change to enable or disable the button.
 */
package com.calbetra.component.button;

import com.vaadin.flow.component.icon.VaadinIcon;

/**
 * Moves the main wizard of the open case one step on.
 */
public class IFWizardNextButton extends IFWizardStepButton {

	private static final long serialVersionUID = 1L;

	public IFWizardNextButton() {
		super(VaadinIcon.ARROW_RIGHT.create(), "wizard-next-button", "next.button");
		// The right arrow goes after the caption, pointing the way the wizard moves.
		setIconAfterText(true);
	}

	@Override
	void move(com.calbetra.fk.B.K.WizardController wizard, String step) {
		wizard.next(step);
	}

	@Override
	boolean canMove(com.calbetra.fk.B.K.WizardController wizard, String step) {
		return wizard.hasNext(step);
	}
}
