/*
 * Event fired on the UI by an info page's close button; it carries only the source component and
 * the client flag.
 */
package com.calbetra.lujp.ui.csmngr.csinfo;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

public class CaseManagerInfoCancelEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = -901010981954290546L;

	public CaseManagerInfoCancelEvent(Component source, boolean fromClient) {
		super(source, fromClient);
	}


}
