package com.calbetra.component.unloadobserver;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClientCallable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.shared.Registration;

/**
 * An invisible element (id "if-beforeunload") that tells the server when the window is about to
 * close: the browser's "beforeunload" (a reload, a closed tab) or a close request of the desktop
 * host (webtop mode). In the latter case the host waits until {@link #sendSyncCloseWindow()} lets
 * it close the window. The browser side is lujp-frontend/js/if-beforeunload.js.
 */
@Tag("div")
@JsModule("./lujp-frontend/js/if-beforeunload.js")
public class IFBeforeUnload extends Component {

	private static final long serialVersionUID = 1L;

	public IFBeforeUnload() {
		setId("if-beforeunload");
		// Never shown; it only gives the script an element to call back through.
		getElement().getStyle().set("display", "none");
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// Registers on every attach, so the script knows the element again after it is detached
		// and re-attached.
		getElement().executeJs("window.ifBeforeUnload.register(this)");
	}

	/**
	 * Listeners of an event with isFromWebtop true must end by calling sendSyncCloseWindow, or the
	 * host keeps waiting.
	 */
	public Registration addBeforeUnloadListener(BeforeUnloadListener listener) {
		return addListener(BeforeUnloadEvent.class, listener);
	}

	/** Lets the desktop host close the window (in a plain browser: closes the window if it may). */
	public void sendSyncCloseWindow() {
		// Runs in the browser; it has an effect only while the element is attached.
		getElement().executeJs("window.ifBeforeUnload.closeWindow(this)");
	}

	/** Called by the browser when the window is about to close. */
	@ClientCallable
	private void beforeUnload(boolean fromWebtop) {
		// Marked as from the client, since only the browser script calls this method.
		fireEvent(new BeforeUnloadEvent(this, true, fromWebtop));
	}

	/** The window is about to close. */
	public static class BeforeUnloadEvent extends ComponentEvent<IFBeforeUnload> {

		private static final long serialVersionUID = 1L;

		private final boolean fromWebtop;

		public BeforeUnloadEvent(IFBeforeUnload source, boolean fromClient, boolean fromWebtop) {
			super(source, fromClient);
			this.fromWebtop = fromWebtop;
		}

		/** Whether the desktop host asked to close the window (and waits for the answer). */
		public boolean isFromWebtop() {
			return fromWebtop;
		}
	}
}
