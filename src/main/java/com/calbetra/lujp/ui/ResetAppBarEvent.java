/*
 * Vaadin component event with no extra data. It carries just the source component and the
 * client-origin flag passed to the constructor.
 */
package com.calbetra.lujp.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

public class ResetAppBarEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = 6325536657322253772L;

	/**
	 * @param source
	 * @param fromClient
	 */
	public ResetAppBarEvent(Component source, boolean fromClient) {
		super(source, fromClient);
	}

}
