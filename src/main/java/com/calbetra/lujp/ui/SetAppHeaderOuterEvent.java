/*
 * Vaadin component event that hands listeners a second component, separate from the event source.
 * getComponentToSet returns that component exactly as it was passed, null included.
 */
package com.calbetra.lujp.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

public class SetAppHeaderOuterEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = -1364261793428999409L;

	private Component componentToSet;

	public SetAppHeaderOuterEvent(Component source, boolean fromClient, Component componentToSet) {
		super(source, fromClient);
		this.componentToSet = componentToSet;
	}

	public Component getComponentToSet() {
		return componentToSet;
	}
}
