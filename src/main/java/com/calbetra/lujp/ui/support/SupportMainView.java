package com.calbetra.lujp.ui.support;

import com.calbetra.component.PlatformSpecificity;
import com.calbetra.services.Services;
import com.calbetra.services.Navigation;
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

/**
 *  The support main view. The class will handle the internal navigation 
 *  through the support screens and the element management.
 */
public class SupportMainView extends Div implements PlatformSpecificity {
	
	/**
	 * Holds the current support screen and swaps it on each SupportRoutingEvent raised on the UI.
	 */
	private static final long serialVersionUID = -5632595114020543255L;
	/**
	 * a list of the registrations
	 */
	private final List<Registration> registrations;
	/**
	 * the view, which should be displayed as first support view
	 */
	private Class<? extends SupportComponent> startView;
	/**
	 * c-tor
	 * 
	 * @param startView the class of the view, that is to be used as 
	 * start view
	 */
	public SupportMainView(final Class<? extends SupportComponent> startView) {
		this.addClassName("support-view");
		this.registrations = new ArrayList<>();
		this.startView = startView;
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		/*
		 * register to the global message bus
		 */
		Services.getInstance().getListenerRegistry().register(this);

		// Listens on the UI because the footer buttons of the child components fire their routing
		// events there.
		this.getRegistrations().add(ComponentUtil.addListener(
				attachEvent.getUI(), SupportRoutingEvent.class, 
				given -> {
					this.setViewContent(
							given);
				}));
		
		// Must come after the listener is registered, though it calls setViewContent directly, not
		// through the event.
		this.setCurrentView(attachEvent.getUI());
	}
	@Override
	protected void onDetach(DetachEvent event) {
		
		try {
			/*
			 * unregister from the global message bus
			 */
			Services.forUI(event.getUI().getUIId()).getListenerRegistry().unregister(this);
		} catch (Exception e) {
			// ignore it
		}
		

		if(!this.getRegistrations().isEmpty()){
			this.getRegistrations().forEach(rg -> rg.remove());
			this.getRegistrations().clear();
		}
		
		// Clears the back history, so a newly opened support view starts with no back button.
		Services.getInstance().getNavigation().getHistory().clear();
		
		super.onDetach(event);
	}
	/**
	 * Set the given content to the div element.
	 * 
	 * @param component The component element to be added to the div element.
	 */
	private void setContent(Component... component) {
		this.removeAll();
		this.add(component);
	}
	/**
	 * @return the startView
	 */
	private final Class<? extends SupportComponent> getStartView() {
		return this.startView;
	}
	private final void setViewContent(SupportRoutingEvent given) {
		try {
			// Targets need a public no-argument constructor; if not, the error is only logged and
			// the current content stays.
			final SupportComponent component = 
			given.getNavigationTarget().getConstructor().newInstance();
			final Navigation navigation = Services.getInstance().getNavigation();
			// Records the target in the history before the component is shown.
			navigation.setNavigationTarget(given.getNavigationTarget());
			/*
			 * add to the history if not the main view and not  back navi
			 */
			if((!SupportMainView.class.equals(given.getSource().getClass())) && (!given.isBackwardsNavigation())) {
				navigation.getHistory().push(given.getSource().getClass());
			}
			this.setContent(component);
		} catch (Exception e) {
			this.getLogger().log(Level.SEVERE,
			"#setViewContent: error when setting the content of the support view",
			e);
			
		}
	}
	
	private final void setCurrentView(UI ui) {
		this.setViewContent(new SupportRoutingEvent(this, false,this.getStartView()));
	}
	/**
	 * Return the list of registrations
	 * 
	 * @return registrations
	 */
	private final List<Registration> getRegistrations(){
		return this.registrations;
	}
	
}
