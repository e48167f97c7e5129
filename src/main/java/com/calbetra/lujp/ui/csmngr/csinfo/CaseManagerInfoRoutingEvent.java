/*
 * Asks the main info view to swap in another page. It carries the page class, which is built
 * through its no-argument constructor, and a backwards flag. A true flag stops the source's class
 * from being pushed onto the navigation history.
 */
package com.calbetra.lujp.ui.csmngr.csinfo;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

/**
 * Component Event for handling the routing in case manager info/helper view.
 */
class CaseManagerInfoRoutingEvent extends ComponentEvent<Component> {

	private static final long serialVersionUID = 1609862896438589086L;
	private Class<? extends CaseManagerInfoComponent> navigationTarget;
	private boolean backwardsNavigation;

	/**
	 * Used for forward and start navigation. The backwards flag is false, so the main view records
	 * the source unless the source is the main view itself.
	 */
	public CaseManagerInfoRoutingEvent(Component source, boolean fromClient,Class<? extends CaseManagerInfoComponent> navigationTarget) {
		this(source, fromClient, navigationTarget,false);
	}

	public CaseManagerInfoRoutingEvent(Component source, boolean fromClient, Class<? extends CaseManagerInfoComponent> navigationTarget,
			boolean backwardsNavigation) {
		super(source, fromClient);
		this.navigationTarget = navigationTarget;
		this.backwardsNavigation = backwardsNavigation;
	}

	public Class<? extends CaseManagerInfoComponent> getNavigationTarget(){
		return this.navigationTarget;
	}

	/**
	 * True only for the back button's event, whose target was already popped from the history.
	 */
	public final boolean isBackwardsNavigation() {
		return this.backwardsNavigation;
	}
}
