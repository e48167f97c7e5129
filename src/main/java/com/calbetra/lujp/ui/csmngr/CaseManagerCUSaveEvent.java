/*
 * Fired by the save button once the binder has written the fields into the bean. Carries that
 * ProductMetadata to listeners registered on the UI.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.services.data.ProductMetadata;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class CaseManagerCUSaveEvent extends ComponentEvent<Component>{

	private static final long serialVersionUID = -8275565045299822891L;
	
	private ProductMetadata item;
	
	public CaseManagerCUSaveEvent(Component source, boolean fromClient, final ProductMetadata item) {
		super(source, fromClient);
		
		this.item = item;
	}
	
	public final ProductMetadata getItem() {
		return item;
	}
}
