/*
 * Vaadin component event that delivers a view title string from its source component to listeners.
 * The title is stored as given and getViewTitle returns it unchanged.
 */
package com.calbetra.lujp.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

public class UpdateViewTitleEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = 6099533995844716674L;
	
	private String viewTitle;
	
	public UpdateViewTitleEvent(Component source, boolean fromClient, String viewTitle) {
		super(source, fromClient);
		this.viewTitle = viewTitle;
	}

	/**
	 *
	 * @return the viewTitle
	 */
	public String getViewTitle() {
		return viewTitle;
	}

}
