package com.calbetra.lujp.ui.csmngr.csinfo;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

/**
 * Component Event for handling the updates in case manager info/helper view for
 * the footer area. This event should be received by every {@link CaseManagerInfoComponent}
 * to be notified e.g. that the history stack had been updated so that a navi - back button
 * can become available or has to be removed.
 */
class CaseManagerInfoNavigationChangedEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = 7343079272500212289L;

	public CaseManagerInfoNavigationChangedEvent(Component source, boolean fromClient) {
		super(source, fromClient);
	}


}
