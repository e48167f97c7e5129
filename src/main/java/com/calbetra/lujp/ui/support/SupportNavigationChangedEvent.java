/*
 * SupportComponent listens for this event on itself and rebuilds its footer, including the back
 * and forward buttons, each time one arrives.
 */
package com.calbetra.lujp.ui.support;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class SupportNavigationChangedEvent extends ComponentEvent<Component> {
	private static final long serialVersionUID = 7343079272500212289L;

	public SupportNavigationChangedEvent(Component source, boolean fromClient) {
		super(source, fromClient);
	}
}
