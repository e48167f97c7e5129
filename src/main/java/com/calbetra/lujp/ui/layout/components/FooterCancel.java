/*
 * Footer bar with one small tertiary Cancel button, centred on a tinted full-width strip. The
 * button is private, so callers react to clicks only through addCancelListener.
 */
package com.calbetra.lujp.ui.layout.components;

import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.size.Horizontal;
import com.calbetra.lujp.ui.layout.size.Right;
import com.calbetra.lujp.ui.layout.size.Vertical;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.shared.Registration;

/**
 * Footer with Cancel button.
 * 
 */
public final class FooterCancel extends FlexBoxLayout {

	private static final long serialVersionUID = 3512844011762684322L;

	private final Button cancel;

	public FooterCancel() {
		super();

		// styling
		setBackgroundColor("var(--lumo-contrast-5pct)");
		// Responsive horizontal padding plus small vertical padding keeps the bar slim.
		setPadding(Horizontal.RESPONSIVE_L, Vertical.S);
		setSpacing(Right.S);
		setWidthFull();

		// buttons
		cancel = UIUtils.createTertiaryButton(getTranslation("cancel.button"));
		// Small variant so the single button matches the compact footer height.
		cancel.addThemeVariants(ButtonVariant.LUMO_SMALL);

		// container
		setJustifyContentMode(JustifyContentMode.CENTER);
		// The button is the only child, so centring places it in the middle of the bar.
		add(cancel);
	}

	/**
	 * Add click listener for cancel button
	 * 
	 * @param listener click listener
	 * @return registration of the listener
	 */
	public final Registration addCancelListener(ComponentEventListener<ClickEvent<Button>> listener) {
		// Delegates to the button; calling remove() on the returned Registration detaches this
		// listener again, and several listeners may be registered.
		return cancel.addClickListener(listener);
	}
}
