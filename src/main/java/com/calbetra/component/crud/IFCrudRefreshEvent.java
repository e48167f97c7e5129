package com.calbetra.component.crud;

import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.grid.Grid;

/**
 * Fired on a CRUD's grid after its items changed, to ask for a refresh.
 */
public class IFCrudRefreshEvent extends ComponentEvent<Grid<?>> {

	private static final long serialVersionUID = 1L;

	/**
	 * fromClient is true for events from the browser and false for events fired by server code.
	 */
	public IFCrudRefreshEvent(Grid<?> source, boolean fromClient) {
		super(source, fromClient);
	}
}
