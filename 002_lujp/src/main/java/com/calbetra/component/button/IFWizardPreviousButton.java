package com.calbetra.component.button;

import com.calbetra.services.Services;
import com.calbetra.services.data.CurrentProduct;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.i18n.LocaleChangeEvent;
import com.vaadin.flow.i18n.LocaleChangeObserver;

import java.util.Optional;
import java.util.logging.Level;

/**
 * Moves the main wizard of the open case one step back: the wizard controller answers
 * with its navigation event.
 */
public class IFWizardPreviousButton extends Button implements LocaleChangeObserver, Loggable {

	private static final long serialVersionUID = 1L;

	private static final String WIZARD_ID = "wizard.main";

	public IFWizardPreviousButton() {
		super(VaadinIcon.ARROW_LEFT.create());
		setId("wizard-previous-button");
		setText(getTranslation("previous.button"));
		addClickListener(e -> previous());
	}

	private void previous() {
		final Optional<CurrentProduct> product = Services.getInstance().w();
		if (product.isPresent()) {
			final com.calbetra.fk.B.K.E wizard = product.get().getWizardController(WIZARD_ID);
			wizard.previous(currentStep(wizard));
		} else {
			getLogger().log(Level.WARNING, "no open case, the wizard cannot move");
		}
	}

	/** The step shown: the first segment of the route (the routes of the wizard steps are their ids), else the wizard's active step. */
	private String currentStep(com.calbetra.fk.B.K.E wizard) {
		final String route = getUI().map(ui -> ui.getInternals().getActiveViewLocation().getFirstSegment()).orElse("");
		return route.isEmpty() ? wizard.getActiveStepId() : route;
	}

	/** Disabled at the end of the wizard (no step to move to). */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		try {
			final Optional<CurrentProduct> product = Services.getInstance().w();
			if (product.isPresent()) {
				final com.calbetra.fk.B.K.E wizard = product.get().getWizardController(WIZARD_ID);
				setEnabled(wizard.hasPrevious(currentStep(wizard)));
			}
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING, "cannot read the wizard's position", e);
		}
	}

	@Override
	public void localeChange(LocaleChangeEvent event) {
		setText(getTranslation("previous.button", event.getLocale()));
	}
}
