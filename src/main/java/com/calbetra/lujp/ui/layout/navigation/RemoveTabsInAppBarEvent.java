package com.calbetra.lujp.ui.layout.navigation;

import com.vaadin.flow.component.ComponentEvent;

/**
 * Fired from PaginateTabs when it leaves the page: its tabs are to be removed from the app bar.
 */
public class RemoveTabsInAppBarEvent extends ComponentEvent<PaginateTabs> {

	private static final long serialVersionUID = -3031384011284064372L;

	/**
	 * fromClient is false when the server fires it, as PaginateTabs does.
	 */
	public RemoveTabsInAppBarEvent(PaginateTabs source, boolean fromClient) {
		super(source, fromClient);
	}
}
