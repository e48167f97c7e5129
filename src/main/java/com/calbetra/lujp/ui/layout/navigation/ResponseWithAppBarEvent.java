/*
 * A Vaadin component event that delivers an AppBar to its listeners; the instance is fixed at
 * construction and handed back unchanged by getAppBar.
 */
package com.calbetra.lujp.ui.layout.navigation;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

/**
 * The answer to a {@link RequestForAppBarEvent}, carrying the app bar.
 */
public class ResponseWithAppBarEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = 2295815402358838117L;

	private final AppBar appBar;

	/**
	 * The app bar is stored as given, with no null check, so listeners should be ready for null.
	 */
	public ResponseWithAppBarEvent(Component source, boolean fromClient, AppBar appBar) {
		super(source, fromClient);
		this.appBar = appBar;
	}

	public AppBar getAppBar() {
		return appBar;
	}
}
