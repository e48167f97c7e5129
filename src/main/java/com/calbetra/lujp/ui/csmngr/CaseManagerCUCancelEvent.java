/*
 * Event fired on the UI by the wizard's cancel button. It carries only its source component.
 */
package com.calbetra.lujp.ui.csmngr;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class CaseManagerCUCancelEvent extends ComponentEvent<Component>{
	private static final long serialVersionUID = 7906033732272967609L;
	
	public CaseManagerCUCancelEvent(Component source, boolean fromClient) {
		super(source, fromClient);
	}
}
