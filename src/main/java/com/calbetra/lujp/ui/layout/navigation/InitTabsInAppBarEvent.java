/*
 * A component event whose source is a PaginateTabs; fromClient records whether the browser
 * triggered it.
 */
package com.calbetra.lujp.ui.layout.navigation;

import com.vaadin.flow.component.ComponentEvent;

public class InitTabsInAppBarEvent extends ComponentEvent<PaginateTabs> {

	private static final long serialVersionUID = 5297696803210243908L;

	public InitTabsInAppBarEvent(PaginateTabs component, boolean fromClient) {
		super(component, fromClient);
	}

}
