package com.calbetra.services;

import com.vaadin.flow.component.UI;
import com.vaadin.flow.server.VaadinSession;

import java.util.Map;

/**
 * Finds the {@link ApplicationService} of a UI in the session's "UI_BUFFER", where the UI init
 * listener keeps one per UI id.
 */
public final class Services {

	private Services() {
	}

	/** The services of the current UI. */
	public static ApplicationService getInstance() {
		return forUI(UI.getCurrent().getUIId());
	}

	/** The services of the UI with the given id, in the current session. */
	@SuppressWarnings("unchecked")
	public static ApplicationService forUI(int uiId) {
		// Reads the current session, so this works only on a thread where a Vaadin session is
		// current.
		final Map<Integer, ApplicationService> buffer = (Map<Integer, ApplicationService>) VaadinSession.getCurrent()
				.getAttribute("UI_BUFFER");
		final ApplicationService service = buffer != null ? buffer.get(uiId) : null;
		// A missing buffer and a missing entry both end here, so callers never get null.
		if (service == null) {
			throw new IllegalStateException(String.format("no application service for UI %s", uiId));
		}
		return service;
	}
}
