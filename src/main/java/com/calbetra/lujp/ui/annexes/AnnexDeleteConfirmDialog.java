/*
 * Confirmation dialog for deleting an annex, built entirely in the constructor. Its header, body
 * and button texts use the same translation keys as the Crud's delete confirmation. It offers
 * confirm and cancel buttons but no reject button.
 */
package com.calbetra.lujp.ui.annexes;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Span;

public final class AnnexDeleteConfirmDialog extends ConfirmDialog implements Loggable {

	private static final long serialVersionUID = 7255124734430377646L;

	public AnnexDeleteConfirmDialog() {
		setId("confirm-annex-delete-dialog");
		setHeader(new H3(getTranslation("annexcrud.i18n.confirm.delete.title")));
		setText(getContent());
		setCancelable(true);
		setCancelText(getTranslation("annexcrud.i18n.confirm.delete.button.dismiss"));
		setCancelButtonTheme("small");
		setConfirmText(getTranslation("annexcrud.i18n.confirm.delete.button.confirm"));
		// The confirm button gets the small, error and primary themes, while the cancel button
		// gets only small.
		setConfirmButtonTheme("small error primary");
		setRejectable(false);
	}

	private final Component getContent() {
		return new Span(getTranslation("annexcrud.i18n.confirm.delete.content"));
	}

}
