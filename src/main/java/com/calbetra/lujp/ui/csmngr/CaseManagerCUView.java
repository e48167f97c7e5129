/*
 * Container that swaps wizard steps in and out. On attach it registers with the listener registry
 * and listens on the UI for routing events. It then routes to the start view with itself as
 * source, so that route adds no history entry. Each routing event creates the target step by
 * reflection with the shared bean and presenter, records the target, pushes the source class on a
 * forward move and replaces the children. Detach unregisters, removes the listeners and clears the
 * navigation history.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.component.PlatformSpecificity;
import com.calbetra.services.Services;
import com.calbetra.services.Navigation;
import com.calbetra.services.data.ProductMetadata;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class CaseManagerCUView extends Div implements PlatformSpecificity{

	private static final long serialVersionUID = 3828755885930050565L;
	
	private final List<Registration> registrations;
	
	private final ProductMetadata productMetadata;
	private final CaseManagerPresenter caseMngrPresenter;
	
	/**
	 * Step class shown on attach; it must have the same public constructor as every routing
	 * target.
	 */
	private Class<? extends CaseManagerCUComponent> startView;
	
	public CaseManagerCUView(final ProductMetadata productMetadata, final CaseManagerPresenter cmPresenter, 
			final Class<? extends CaseManagerCUComponent> startView) {

		addClassName("case-manager-cu-view");
		this.productMetadata = productMetadata;
		registrations = new ArrayList<>();
		caseMngrPresenter = cmPresenter;

		this.startView = startView;

	}


	/* (non-Javadoc)
	 * @see com.vaadin.flow.component.Component#onAttach(com.vaadin.flow.component.AttachEvent)
	 */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);		

		Services.getInstance().getListenerRegistry().register(this);

		// a view change event triggers the setting of the content area with the new view content.
		final Registration viewReg = ComponentUtil.addListener(attachEvent.getUI(), CaseManagerCURoutingEvent.class, 
				event -> {
					// Listening on the UI rather than on this component is needed because the
					// steps fire their routing events on the UI.
					setViewContent(event);
				});
		getRegistrations().add(viewReg);
				
		// show the start view
		setCurrentView(attachEvent.getUI());
		
	}	

	/* (non-Javadoc)
	 * @see com.vaadin.flow.component.Component#onDetach(com.vaadin.flow.component.DetachEvent)
	 */
	@Override
	protected void onDetach(DetachEvent detachEvent) {
		try {
			// Any exception here is swallowed so the rest of the detach still runs.
			Services.forUI(detachEvent.getUI().getUIId()).getListenerRegistry().unregister(this);
		}catch(Exception e) {
			// ignore
		}
		
		if(!getRegistrations().isEmpty()) {
			getRegistrations().forEach(reg -> {
				reg.remove();
			});
		}
		
		// clear the session stack with the navigation history
		Services.getInstance().getNavigation().getHistory().clear();
		
		super.onDetach(detachEvent);
		
	}
	
	protected final ProductMetadata getProductMetadata() {
		return productMetadata;
	}
	
	protected final CaseManagerPresenter getCaseManagerPresenter() {
		return caseMngrPresenter;
	}
	
	private void setContent(Component... components) {
		this.removeAll();
		this.add(components);
	}
	
	private final Class<? extends CaseManagerCUComponent> getStartView(){
		return startView;
	}
	
	private final void setViewContent(final CaseManagerCURoutingEvent viewChangeEvent) {
		try {
			// getConstructor finds only public constructors, so each target needs a public
			// (ProductMetadata, CaseManagerPresenter) constructor. Otherwise the exception is
			// logged below and the current step stays shown.
			final CaseManagerCUComponent newView = viewChangeEvent.getNavigationTarget().getConstructor(ProductMetadata.class , CaseManagerPresenter.class)
				.newInstance(getProductMetadata(), getCaseManagerPresenter());
			
			final Navigation navigation = Services.getInstance().getNavigation();
			navigation.setNavigationTarget(viewChangeEvent.getNavigationTarget());
			
			// PUSH the source class to the navigation stack, only if we are doing forward navigation and the source is NOT this class!!!
			if(!CaseManagerCUView.class.equals(viewChangeEvent.getSource().getClass()) && !viewChangeEvent.isBackwardsNavigation()) {
				// Example: going forward from Category to Location pushes
				// CaseManagerCUViewCategory. The back button on Location then pops it and routes
				// with the backwards flag, so nothing is pushed.
				navigation.getHistory().push(viewChangeEvent.getSource().getClass());
			}
			// Children are replaced only after construction succeeded, so a failed route leaves
			// the old step in place.
			setContent(newView);
		}catch(Exception e) {
			getLogger().log(Level.SEVERE, "#setViewContent: error when setting the content of the case manager create/update view", e);
		}
	}
	
	private final void setCurrentView(final UI uiContext) {
		setViewContent(new CaseManagerCURoutingEvent(this, false, getStartView()));
	}

	private final List<Registration> getRegistrations(){
		return registrations;
	}
}
