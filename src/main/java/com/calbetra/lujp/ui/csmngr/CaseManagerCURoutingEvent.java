/*
 * Asks CaseManagerCUView to replace the shown step with a new instance of the target class. The
 * view pushes the source component's class onto the navigation history unless the backwards flag
 * is set. Only the back button sets that flag, so stepping back does not record the step being
 * left.
 */
package com.calbetra.lujp.ui.csmngr;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class CaseManagerCURoutingEvent extends ComponentEvent<Component>{
	private static final long serialVersionUID = 7906033732272967609L;
	
	private Class<? extends CaseManagerCUComponent> navigationTarget;
	private boolean backwardsNavigation;
	
	/**
	 * Defaults to forward navigation, so the source class will be pushed onto the history.
	 */
	public CaseManagerCURoutingEvent(final Component source, boolean fromClient, final Class<? extends CaseManagerCUComponent> navigationTarget) {
		this(source, fromClient, navigationTarget, false);
	}
	
	public CaseManagerCURoutingEvent(final Component source, boolean fromClient, final Class<? extends CaseManagerCUComponent> navigationTarget, final boolean backwardsNavigation) {
		super(source, fromClient);
		
		this.navigationTarget = navigationTarget;
		this.backwardsNavigation = backwardsNavigation;
	}
	
	public Class<? extends CaseManagerCUComponent> getNavigationTarget(){
		return navigationTarget;
	}
	
	public final boolean isBackwardsNavigation() {
		return backwardsNavigation;
	}
}
