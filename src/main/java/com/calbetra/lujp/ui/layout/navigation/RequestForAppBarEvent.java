package com.calbetra.lujp.ui.layout.navigation;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

/**
 * Fired on the UI by a view that needs the app bar; the main layout answers with a
 * {@link ResponseWithAppBarEvent}.
 */
public class RequestForAppBarEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = -6530209941573318064L;

	/**
	 * The source is the view asking, so the answer can be matched to it.
	 */
	public RequestForAppBarEvent(Component source, boolean fromClient) {
		super(source, fromClient);
	}
}
