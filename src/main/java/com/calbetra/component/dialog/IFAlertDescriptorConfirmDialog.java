/*
 * Turns an alert descriptor into a confirm dialog. The dialog id is built from the lower-cased
 * alert type, and the message is shown beside an icon chosen by type. Up to three buttons are made
 * from the descriptor's labels, and each one's listener calls onButton with its own index.
 * onButton posts the stored event only when that index is a confirming one.
 */
package com.calbetra.component.dialog;

import com.calbetra.fk.impl.C.AlertDescriptor;
import com.calbetra.services.Services;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Shows an alert of the form model (type, message, button labels) as a confirm dialog. Button 0
 * is the confirm button, button 1 the cancel button, button 2 the reject button. A click on a
 * button whose index the descriptor lists as confirming posts the event given to the constructor on
 * the UI's event bus (a {@link ConfirmDialogNopEvent} is not posted); every button closes the
 * dialog.
 */
public class IFAlertDescriptorConfirmDialog extends IFAbstractConfirmDialog implements Loggable {

	private static final long serialVersionUID = 1L;

	private final Object eventOnConfirm;

	private final List<Integer> confirmingButtons;

	public IFAlertDescriptorConfirmDialog(AlertDescriptor descriptor, Object eventOnConfirm) {
		super("alert-" + descriptor.getType().name().toLowerCase());
		this.eventOnConfirm = eventOnConfirm;
		setId("if-alert-dialog");
		addThemeName(IFConfirmDialogVariant.WIDTH_SMALL.getVariantName());

		final Integer[] confirming = descriptor.getConfirmButtons();
		// With no confirming indexes listed, only button 0 confirms. Otherwise the descriptor's
		// array is used as a list view.
		this.confirmingButtons = confirming == null || confirming.length == 0 ? List.of(0) : Arrays.asList(confirming);
		final String[] labels = descriptor.getButtonLabels();
		// The label count decides which buttons appear. With none, only a confirm button labelled
		// "OK". With one, only the confirm button. With two, confirm and cancel. With three or
		// more, a reject button too. Labels past the third are ignored.
		final int count = labels == null ? 0 : labels.length;
		final int defaultButton = descriptor.getDefaultButton();

		setText(createMessage(descriptor.getType().name(), descriptor.getMessage()));

		setConfirmText(count > 0 ? labels[0] : "OK");
		// Only the button at the descriptor's default index gets the primary theme. A default
		// index outside 0 to 2 leaves no button primary.
		setConfirmButtonTheme(defaultButton == 0 ? "small primary" : "small");
		addConfirmListener(e -> onButton(0));

		setCancelable(count > 1);
		if (count > 1) {
			setCancelText(labels[1]);
			setCancelButtonTheme(defaultButton == 1 ? "small primary" : "small");
			addCancelListener(e -> onButton(1));
		}
		setRejectable(count > 2);
		if (count > 2) {
			setRejectText(labels[2]);
			setRejectButtonTheme(defaultButton == 2 ? "small primary" : "small tertiary");
			addRejectListener(e -> onButton(2));
		}
	}

	private void onButton(int index) {
		// Buttons that are not listed as confirming, a missing event and a ConfirmDialogNopEvent
		// all just close the dialog and post nothing.
		if (!confirmingButtons.contains(index) || eventOnConfirm == null || eventOnConfirm instanceof ConfirmDialogNopEvent) {
			return;
		}
		getLogger().log(Level.FINE, () -> String.format("alert button %s posts %s", index, eventOnConfirm.getClass().getName()));
		Services.getInstance().getListenerRegistry().post(eventOnConfirm);
	}

	private static HorizontalLayout createMessage(String type, String message) {
		final Icon icon;
		// Switches on the enum constant's name. Any name other than the three listed gets the info
		// icon.
		switch (type) {
			case "ERROR":
				icon = VaadinIcon.CLOSE_CIRCLE.create();
				icon.setColor("var(--lumo-error-color)");
				break;
			case "WARNING":
				icon = VaadinIcon.EXCLAMATION_CIRCLE.create();
				icon.setColor("#ff5722");
				break;
			case "QUESTION":
				icon = VaadinIcon.QUESTION_CIRCLE.create();
				icon.setColor("var(--lumo-primary-color)");
				break;
			default:
				icon = VaadinIcon.INFO_CIRCLE.create();
				icon.setColor("var(--lumo-primary-color)");
				break;
		}
		// Stops the icon from shrinking or growing when the message text is long.
		icon.getStyle().set("flex", "none");
		final Span text = new Span();
		// model texts may carry markup
		text.getElement().setProperty("innerHTML", message == null ? "" : message);
		final HorizontalLayout layout = new HorizontalLayout(icon, text);
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		layout.setPadding(false);
		layout.setWidthFull();
		return layout;
	}
}
