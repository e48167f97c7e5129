/*
 * Builds a confirm dialog about exiting the case. Its header pairs a red warning icon with
 * translated text, and its body is one translated line. It shows three small buttons: cancel,
 * reject as a red tertiary button, and confirm as the primary button. All texts come from
 * translation keys. The class attaches no button listeners itself.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

@SuppressWarnings("serial")
public final class ExitCaseView extends ConfirmDialog implements Loggable {

    private static final long serialVersionUID = 5028682294826387493L;

    public ExitCaseView() {
        super();
        setId("exitcase-dialog");

        // The header is a full-size row with vertical centering, so the icon and text line up on
        // one line.
        final HorizontalLayout header = new HorizontalLayout();
        header.setSizeFull();
        header.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
        final Icon icon = VaadinIcon.WARNING.create();
        icon.setColor("red");
        header.add(icon, new Span(
                getTranslation("csmngr.exitcase.header.text")));
        setHeader(header);

        setText(this.getContent());
        // Enabling both cancel and reject alongside confirm gives the user three separate buttons.
        setCancelable(true);
        setCancelText(getTranslation("csmngr.exitcase.button.cancel"));
        setCancelButtonTheme("small");
        setRejectable(true);
        setRejectText(getTranslation("csmngr.exitcase.button.reject"));
        setRejectButtonTheme("small error tertiary");
        setConfirmText(getTranslation("csmngr.exitcase.butoon.confirm"));
        setConfirmButtonTheme("small primary");

    }

    private final Component getContent() {
        return new Span(getTranslation("csmngr.exitcase.content.text"));
    }

}
