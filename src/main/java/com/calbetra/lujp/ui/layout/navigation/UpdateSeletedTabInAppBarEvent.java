package com.calbetra.lujp.ui.layout.navigation;

import com.vaadin.flow.component.ComponentEvent;

/**
 * Fired from PaginateTabs: the app bar is to select the tab whose page holds the component with
 * the given id.
 */
public class UpdateSeletedTabInAppBarEvent extends ComponentEvent<PaginateTabs> {

	private static final long serialVersionUID = 4669135431546104935L;

	/**
	 * An id of a component inside one of the pages, not a tab label.
	 */
	private final String componentToFocus;

	public UpdateSeletedTabInAppBarEvent(PaginateTabs source, boolean fromClient, String componentToFocus) {
		super(source, fromClient);
		this.componentToFocus = componentToFocus;
	}

	public String getComponentToFocus() {
		return componentToFocus;
	}
}
