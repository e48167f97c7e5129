/*
 * Vaadin component event with no payload. Listeners receive only the source component and whether
 * the event came from the client.
 */
package com.calbetra.lujp.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

public class InitNaviItemsEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = 9171461077285442226L;


	public InitNaviItemsEvent(Component source, boolean fromClient) {
		super(source, fromClient);
	}

}
