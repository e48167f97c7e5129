// Stand-in for com.vaadin.flow.component.confirmdialog.ConfirmDialog, Vaadin's commercial
// confirm dialog (vaadin-confirm-dialog-flow, licence checked), which is not used. A small working
// replacement built on the free Dialog, with only the members the program calls: header, text and
// added content, confirm/reject/cancel buttons with texts and themes, their events, open/close.
package com.vaadin.flow.component.confirmdialog;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.shared.Registration;

/**
 * A modal dialog with a header, a message and up to three buttons: confirm, reject and cancel.
 * Each button fires its event and closes the dialog; Escape counts as cancel when the dialog is
 * cancelable.
 */
public class ConfirmDialog extends Dialog {

	private static final long serialVersionUID = 1L;

	private final Div header = new Div();
	private final Div message = new Div();
	private final Div footer = new Div();
	private final Button confirmButton = new Button("Confirm");
	private final Button rejectButton = new Button("Reject");
	private final Button cancelButton = new Button("Cancel");
	private Component customConfirm;

	/**
	 * Unlike Vaadin's ConfirmDialog, which extends Component, this stub is a Dialog, so Dialog's
	 * own members such as setModal and setCloseOnEsc are also reachable on it.
	 */
	public ConfirmDialog() {
		setModal(true);
		setCloseOnOutsideClick(false);
		setCloseOnEsc(false);

		header.addClassName("if-confirm-dialog-header");
		header.getStyle().set("display", "flex").set("align-items", "center").set("margin-bottom", "var(--lumo-space-s)");
		header.setVisible(false);
		message.addClassName("if-confirm-dialog-message");
		message.getStyle().set("flex", "1 1 auto").set("overflow", "auto").set("min-height", "0");
		footer.addClassName("if-confirm-dialog-footer");
		footer.getStyle().set("display", "flex").set("align-items", "center").set("gap", "var(--lumo-space-s)")
				.set("margin-top", "var(--lumo-space-m)");

		cancelButton.addClickListener(e -> {
			fireEvent(new CancelEvent(this, true));
			close();
		});
		rejectButton.addClickListener(e -> {
			fireEvent(new RejectEvent(this, true));
			close();
		});
		confirmButton.addClickListener(e -> {
			fireEvent(new ConfirmEvent(this, true));
			close();
		});
		confirmButton.getElement().setAttribute("theme", "primary");
		cancelButton.getElement().setAttribute("theme", "tertiary");
		rejectButton.getElement().setAttribute("theme", "error tertiary");
		rejectButton.setVisible(false);
		cancelButton.setVisible(false);

		final Div spacer = new Div();
		spacer.getStyle().set("flex", "1");
		footer.getElement().appendChild(cancelButton.getElement(), spacer.getElement(), rejectButton.getElement(),
				confirmButton.getElement());

		final Div layout = new Div();
		layout.addClassName("if-confirm-dialog");
		layout.getStyle().set("display", "flex").set("flex-direction", "column").set("height", "100%")
				.set("box-sizing", "border-box").set("max-width", "100%");
		layout.getElement().appendChild(header.getElement(), message.getElement(), footer.getElement());
		super.add(layout);

		addDialogCloseActionListener(e -> {
			if (cancelButton.isVisible()) {
				fireEvent(new CancelEvent(this, true));
				close();
			}
		});
	}

	// ---- header and text

	public void setHeader(String text) {
		final H3 title = new H3(text);
		title.getStyle().set("margin", "0");
		setHeader(title);
	}

	public void setHeader(Component component) {
		header.removeAll();
		if (component != null) {
			header.add(component);
		}
		header.setVisible(component != null);
	}

	public void setText(String text) {
		setText(new Span(text));
	}

	/** Replaces the message (and any content added with {@link #add(Component...)}). */
	public void setText(Component component) {
		message.removeAll();
		if (component != null) {
			message.add(component);
		}
	}

	/** Adds components below the message. */
	@Override
	public void add(Component... components) {
		message.add(components);
	}

	@Override
	public void addComponentAtIndex(int index, Component component) {
		message.addComponentAtIndex(index, component);
	}

	@Override
	public void remove(Component... components) {
		message.remove(components);
	}

	/** Removes the message and all added content. */
	@Override
	public void removeAll() {
		message.removeAll();
	}

	// ---- confirm

	public void setConfirmText(String text) {
		confirmButton.setText(text);
	}

	public void setConfirmButtonTheme(String theme) {
		confirmButton.getElement().setAttribute("theme", theme);
	}

	public void setConfirmButton(String text, ComponentEventListener<ConfirmEvent> listener, String theme) {
		setConfirmText(text);
		addConfirmListener(listener);
		setConfirmButtonTheme(theme);
	}

	/**
	 * Shows the given component (e.g. a button with its own click handling) in place of the confirm
	 * button; clicking it neither fires a confirm event nor closes the dialog.
	 */
	public void setConfirmButton(Component component) {
		if (customConfirm != null) {
			customConfirm.getElement().removeFromParent();
		}
		customConfirm = component;
		confirmButton.setVisible(component == null);
		if (component != null) {
			footer.getElement().appendChild(component.getElement());
		}
	}

	public Registration addConfirmListener(ComponentEventListener<ConfirmEvent> listener) {
		return addListener(ConfirmEvent.class, listener);
	}

	// ---- reject

	public void setRejectable(boolean rejectable) {
		rejectButton.setVisible(rejectable);
	}

	public void setRejectText(String text) {
		rejectButton.setText(text);
	}

	public void setRejectButtonTheme(String theme) {
		rejectButton.getElement().setAttribute("theme", theme);
	}

	public Registration addRejectListener(ComponentEventListener<RejectEvent> listener) {
		return addListener(RejectEvent.class, listener);
	}

	// ---- cancel

	public void setCancelable(boolean cancelable) {
		cancelButton.setVisible(cancelable);
		setCloseOnEsc(cancelable);
	}

	public void setCancelText(String text) {
		cancelButton.setText(text);
	}

	public void setCancelButtonTheme(String theme) {
		cancelButton.getElement().setAttribute("theme", theme);
	}

	public Registration addCancelListener(ComponentEventListener<CancelEvent> listener) {
		return addListener(CancelEvent.class, listener);
	}

	// ---- events

	/** Fired when the confirm button is clicked. */
	public static class ConfirmEvent extends ComponentEvent<ConfirmDialog> {

		private static final long serialVersionUID = 1L;

		public ConfirmEvent(ConfirmDialog source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	/** Fired when the reject button is clicked. */
	public static class RejectEvent extends ComponentEvent<ConfirmDialog> {

		private static final long serialVersionUID = 1L;

		public RejectEvent(ConfirmDialog source, boolean fromClient) {
			super(source, fromClient);
		}
	}

	/** Fired when the cancel button is clicked or Escape is pressed on a cancelable dialog. */
	public static class CancelEvent extends ComponentEvent<ConfirmDialog> {

		private static final long serialVersionUID = 1L;

		public CancelEvent(ConfirmDialog source, boolean fromClient) {
			super(source, fromClient);
		}
	}
}
