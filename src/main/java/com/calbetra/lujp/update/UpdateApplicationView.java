/*
 * Builds a confirmation dialog that offers to close the application and install an update. It
 * shows a warning icon with a translated header, translated body text rendered as HTML, a cancel
 * button and a confirm button, and no reject button. Confirming runs a script in the browser page
 * that calls a function on window.electron, so the confirm action depends on the page providing
 * that object.
 */
package com.calbetra.lujp.update;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

public final class UpdateApplicationView extends ConfirmDialog implements Loggable {
	private static final long serialVersionUID = 1470678808858008289L;

	public UpdateApplicationView() {
		setId("update-application-dialog");
		final HorizontalLayout hLayout = new HorizontalLayout();
		hLayout.setSizeFull();
		hLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		Icon icon = VaadinIcon.WARNING.create();
		icon.setColor("var(--lumo-primary-color)");
		hLayout.add(icon, new Span(getTranslation("csmngr.update.application.header.text")));
		setHeader(hLayout);
		setText(createText());
		setCancelable(true);
		setCancelText(getTranslation("csmngr.update.application.button.cancel"));
		setCancelButtonTheme("small");
		setRejectable(false);
		setConfirmText(getTranslation("csmngr.update.application.butoon.confirm"));
		setConfirmButtonTheme("small primary");
		// getUI().get() assumes the dialog is attached to a UI, which holds while it is open and
		// can be confirmed; the script's result is not awaited or checked.
		addConfirmListener(event -> getUI().get().getPage().executeJs("window.electron.sendCloseWindowAndUpdate()"));
	}

	// -------------------------------------- Helper methods
	// ---------------------------------------------
	private final Component createText() {
		// Vaadin's Html component needs exactly one root element, so the div wrapper lets the
		// translated text be plain text or several sibling elements; the translation is inserted
		// as raw markup.
		return new Html("<div>".concat(getTranslation("csmngr.update.application.text").concat("</div>")));
	}
}
