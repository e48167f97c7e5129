/*
 * Builds a fixed delete-confirmation dialog whose header, text and button labels all come from
 * translation keys. It sets only presentation and holds no state; no confirm or cancel handlers
 * are added here.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Span;

/**
 * This class displays a confirm message for case deletion requests.
 */
public final class CaseManagerDeleteConfirmDialog extends ConfirmDialog implements Loggable {

    private static final long serialVersionUID = 7255124734430377646L;

    public CaseManagerDeleteConfirmDialog() {
        super();
        this.setId("confirm-case-delete-dialog");
        this.setHeader(new H3(getTranslation("csmngr.i18n.confirm.delete.title")));
        this.setText(getContent());
        this.setCancelable(true);
        this.setCancelText(getTranslation("csmngr.i18n.confirm.delete.button.dismiss"));
        this.setCancelButtonTheme("small");
        this.setConfirmText(getTranslation("csmngr.i18n.confirm.delete.button.confirm"));
        // Confirm is styled as the primary error action, and with rejection turned off the dialog
        // offers only cancel and confirm.
        this.setConfirmButtonTheme("small error primary");
        this.setRejectable(false);
    }

    private final Component getContent() {
        return new Span(getTranslation("csmngr.i18n.confirm.delete.content"));
    }
}
