/*
 * Vaadin component event that carries an active view name along with the usual source component
 * and client-origin flag. The view string is stored as given, null included.
 */
package com.calbetra.lujp.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

public class ExpandCategoryEvent extends ComponentEvent<Component>{

	private static final long serialVersionUID = -1364261793428999409L;
	
	private String activeView;
	

	public ExpandCategoryEvent(Component source, boolean fromClient, String activeView) {
		super(source, fromClient);
		this.activeView = activeView;
	}


	public String getActiveView() {
		return activeView;
	}

}
