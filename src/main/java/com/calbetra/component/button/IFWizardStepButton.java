package com.calbetra.component.button;

import com.calbetra.services.Services;
import com.calbetra.services.data.CurrentProduct;
import com.calbetra.services.logging.Loggable;
import com.google.common.eventbus.Subscribe;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.i18n.LocaleChangeEvent;
import com.vaadin.flow.i18n.LocaleChangeObserver;

import java.util.Optional;
import java.util.logging.Level;

/**
 * Moves the main wizard of the open case one step from the step shown: the wizard controller
 * answers with its navigation event.
 */
abstract class IFWizardStepButton extends Button implements LocaleChangeObserver, Loggable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the wizard controller with this id is moved; it is looked up in the current product on
	 * every use.
	 */
	private static final String WIZARD_ID = "wizard.main";

	private final String textKey;

	IFWizardStepButton(Icon icon, String id, String textKey) {
		super(icon);
		this.textKey = textKey;
		setId(id);
		setText(getTranslation(textKey));
		// Without an open case, a click only logs a warning and leaves the enabled state as it is.
		addClickListener(e -> wizard().ifPresentOrElse(wizard -> move(wizard, currentStep(wizard)),
				() -> getLogger().log(Level.WARNING, "no open case, the wizard cannot move")));
	}

	/** Moves the wizard from the step. */
	abstract void move(com.calbetra.fk.B.K.WizardController wizard, String step);

	/** Whether there is a step to move to from the step. */
	abstract boolean canMove(com.calbetra.fk.B.K.WizardController wizard, String step);

	private Optional<com.calbetra.fk.B.K.WizardController> wizard() {
		final Optional<CurrentProduct> product = Services.getInstance().getCurrentProduct();
		// Empty when no product is open.
		return product.map(p -> p.getWizardController(WIZARD_ID));
	}

	/** The step shown: the first segment of the route (the routes of the wizard steps are their ids), else the wizard's active step. */
	private String currentStep(com.calbetra.fk.B.K.WizardController wizard) {
		// Outside a UI or on the root route the first segment is empty, so the wizard's active
		// step is used instead.
		final String route = getUI().map(ui -> ui.getInternals().getActiveViewLocation().getFirstSegment()).orElse("");
		return route.isEmpty() ? wizard.getActiveStepId() : route;
	}

	/** Disabled at the end of the wizard (no step to move to). */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// Registered so model change events reach onModelChange; onDetach removes it again.
		Services.getInstance().getListenerRegistry().register(this);
		updateEnabled();
	}

	@Override
	protected void onDetach(DetachEvent detachEvent) {
		super.onDetach(detachEvent);
		try {
			// Uses the registry of the UI being left, found through its id.
			Services.forUI(detachEvent.getUI().getUIId()).getListenerRegistry().unregister(this);
		} catch (RuntimeException e) {
			// A failure here must not stop the detach, so it is only logged at FINE.
			getLogger().log(Level.FINE, "no listener registry to leave", e);
		}
	}

	/** An answer can open or close the steps around this one (e.g. the kind of submission). */
	@Subscribe
	public void onModelChange(com.calbetra.fk.impl.M.ModelChangedEvent modelChanged) {
		updateEnabled();
	}

	private void updateEnabled() {
		try {
			// With no open case the enabled state stays as it is.
			wizard().ifPresent(wizard -> setEnabled(canMove(wizard, currentStep(wizard))));
		} catch (RuntimeException e) {
			// A failure to read the position also leaves the enabled state unchanged.
			getLogger().log(Level.WARNING, "cannot read the wizard's position", e);
		}
	}

	@Override
	public void localeChange(LocaleChangeEvent event) {
		setText(getTranslation(textKey, event.getLocale()));
	}
}
