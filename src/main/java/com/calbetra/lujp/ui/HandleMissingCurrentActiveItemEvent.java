/*
 * Vaadin component event with no payload, fired from a SplitViewFrameWizard. Listeners get only
 * its source and its client-origin flag.
 */
package com.calbetra.lujp.ui;

import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.ComponentEvent;

public class HandleMissingCurrentActiveItemEvent extends ComponentEvent<SplitViewFrameWizard> {

	private static final long serialVersionUID = -1364261793428999409L;
	

	public HandleMissingCurrentActiveItemEvent(SplitViewFrameWizard source, boolean fromClient  ) {
		super(source, fromClient);
	}


}
