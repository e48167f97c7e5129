package com.calbetra.lujp.ui.layout.components;

import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.size.Horizontal;
import com.calbetra.lujp.ui.layout.size.Right;
import com.calbetra.lujp.ui.layout.size.Vertical;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.Composite;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.shared.Registration;

/**
 * Footer with OK & Cancel buttons.
 * 
 */
public final class FooterOkCancel extends Composite<FlexBoxLayout> {

	private static final long serialVersionUID = 3512844011762684322L;

	private final Button ok;
	private final Button cancel;

	/**
	 * As a Composite, all styling goes to the wrapped FlexBoxLayout via getContent(); callers see
	 * only the two listener methods, not the layout itself.
	 */
	public FooterOkCancel() {
		// styling
		getContent().setBackgroundColor("var(--lumo-contrast-5pct)");
		getContent().setPadding(Horizontal.RESPONSIVE_L, Vertical.S);
		getContent().setSpacing(Right.S);
		getContent().setWidthFull();

		// buttons
		ok = UIUtils.createPrimaryButton(getTranslation("ok.button"));
		ok.addThemeVariants(ButtonVariant.LUMO_SMALL);
		cancel = UIUtils.createTertiaryButton(getTranslation("cancel.button"));
		cancel.addThemeVariants(ButtonVariant.LUMO_SMALL);

		// container
		getContent().setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		// The order of adding sets the on-screen order: the primary OK button comes before Cancel.
		getContent().add(ok, cancel);
	}

	/**
	 * Add click listener for ok button
	 * 
	 * @param listener click listener
	 * @return registration of the listener
	 */
	public final Registration addOkListener(ComponentEventListener<ClickEvent<Button>> listener) {
		// Several listeners may be added; each stays until its Registration is removed.
		return ok.addClickListener(listener);
	}

	/**
	 * Add click listener for cancel button
	 * 
	 * @param listener click listener
	 * @return registration of the listener
	 */
	public final Registration addCancelListener(ComponentEventListener<ClickEvent<Button>> listener) {
		return cancel.addClickListener(listener);
	}
}
