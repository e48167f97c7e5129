package com.calbetra.lujp.ui.support;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

/**
 * Carries the target view class, plus a flag that keeps back navigation from being pushed onto the
 * history again.
 */
class SupportRoutingEvent extends ComponentEvent<Component> 
{
	private static final long serialVersionUID = -1307785120290659246L;

	/**
	 * The target view.
	 */
	private Class<? extends SupportComponent> navigationTarget;
	/**
	 * indicates forwards or backwards navigation
	 */
	private boolean backwardsNavigation;
	
	/**
	 * ctor, delegates to different ctor with backwardsNavigation = false
	 * 
	 * @param source The source component for the event
	 * @param fromClient isFromClient
	 * @param navigationTarget The class of the target view
	 */
	public SupportRoutingEvent(Component source, boolean fromClient,
			Class<? extends SupportComponent> navigationTarget) {
		this(source, fromClient, navigationTarget,false);
	
	}
	/**
	 * C-tor
	 * 
	 * @param source The source component for the event
	 * @param fromClient isFromClient
	 * @param navigationTarget The class of the target view
	 * @param backwardsNavigation whether this is a back navigation
	 */
	public SupportRoutingEvent(Component source, boolean fromClient,
			Class<? extends SupportComponent> navigationTarget,boolean backwardsNavigation) {
		super(source, fromClient);
		// The target may be null; it only fails later when setViewContent creates the view, and
		// that error is logged there.
		this.navigationTarget = navigationTarget;
		this.backwardsNavigation = backwardsNavigation;
	}

	/**
	 * return the navigationTarget
	 * 
	 * @return navigationTarget the navigation target.
	 */
	public Class<? extends SupportComponent> getNavigationTarget(){
		return navigationTarget;
	}
	/**
	 * returns backwardsNavigation
	 * 
	 * @return boolean indicates backwards navi 
	 */
	public final boolean isBackwardsNavigation() {
		// When true, SupportMainView skips pushing the source view onto the history stack.
		return this.backwardsNavigation;
	}

}
