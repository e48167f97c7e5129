/*
 * Builds a support dialog that shows translated header and body text, with a single confirm button
 * that closes it. Reject and cancel buttons are turned off.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

public final class Support extends ConfirmDialog implements Loggable {

  private static final long serialVersionUID = -1642442208029465235L;

  public Support() {
    setId("support-dialog");
    setHeader(getTranslation("support.dialog.header"));
    setText(getContent());
    setRejectable(false);
    setCancelable(false);
    // The confirm button only closes the dialog and is styled with the theme "small success".
    setConfirmButton(getTranslation("support.dialog.confirm.button"),
      e -> close(),
      "small success");
  }

  private final Component getContent() {
    VerticalLayout container = new VerticalLayout();
    container.setDefaultHorizontalComponentAlignment(FlexComponent.Alignment.CENTER);
    container.setJustifyContentMode(FlexComponent.JustifyContentMode.START);
    container.setAlignItems(FlexComponent.Alignment.START);
    container.setPadding(false);
    container.setMargin(false);
    container.setSizeFull();
    container.setSpacing(false);

    // The translated text is passed to Html, which requires markup with exactly one root element.
    Html content = new Html(getTranslation("support.dialog.text"));

    container.add(content);
    return container;
  }
}
