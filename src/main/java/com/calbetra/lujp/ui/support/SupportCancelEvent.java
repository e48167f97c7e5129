/*
 * Event that the support cancel button fires on the UI; SupportDialog listens for it there and
 * closes itself in response.
 */
package com.calbetra.lujp.ui.support;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

public class SupportCancelEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = -2535150766348474638L;

	public SupportCancelEvent(Component source, boolean fromClient) {
		super(source, fromClient);
	
	}
	

}
