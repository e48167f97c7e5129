package com.calbetra.lujp.ui.csmngr.csinfo;

import com.calbetra.component.PlatformSpecificity;
import com.calbetra.services.Navigation;
import com.calbetra.services.Services;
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
 * This is the main container view used for the CaseManager information and helps
 * area. Dependent on the navigation target an instance of type 
 * {@link CaseManagerInfoComponent} is installed as content within this Div.
 */
public class CaseManagerInfoMainView extends Div implements PlatformSpecificity {


	// * * * * * * * * * * * * *
	// Constants SECTION
	// * * * * * * * * * * * * *
	private static final long serialVersionUID = -8250841781086562883L;

	// * * * * * * * * * * * * *
	// Instances SECTION
	// * * * * * * * * * * * * *
	/**
	 * The container for application related {@link Registration}
	 */
	private final List<Registration> registrations;
	/**
	 * the start view to instantiate by default.
	 */
	private Class<? extends CaseManagerInfoComponent> startView;


	// * * * * * * * * * * * * *
	// Constructor SECTION
	// * * * * * * * * * * * * *
	/**
	 * Creates the view showing the given start view first.
	 */
	public CaseManagerInfoMainView (Class<? extends CaseManagerInfoComponent> startView) {
		super();
		this.addClassName("case-manager-info-view");
		this.registrations = new ArrayList<Registration>();
		this.startView = startView;
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);

		// register this view at the listener registry
		Services.getInstance().getListenerRegistry().register(this);

		// registration of local application listeners
		Registration listenerRegistration = ComponentUtil.addListener(attachEvent.getUI(), CaseManagerInfoRoutingEvent.class, 
				(event)->{setViewContent(event);});

		this.getRegistrations().add(listenerRegistration);
		// set the current view within the content of the div
		setCurrentView(attachEvent.getUI());
	}
	@Override
	protected void onDetach(DetachEvent detachEvent) {

		// unregister listener
		try {
			Services.forUI(detachEvent.getUI().getUIId()).getListenerRegistry().unregister(this);
		}catch(Exception ex) {}


		// unregistration of local application listeners
		if(!this.getRegistrations().isEmpty()) {
			this.getRegistrations().forEach(reg->{reg.remove();});
		}
		// cleanup the navigation 
		Services.getInstance().getNavigation().getHistory().clear();
		// proceed with the super implementation
		super.onDetach(detachEvent);
	}


	/**
	 * Set the content component for this component's div.
	 */
	private void setContent(Component... components) {
		this.removeAll();
		this.add(components);
	}

	/**
	 * get the start view of the helper info component.
	 */
	private final Class<? extends CaseManagerInfoComponent> getStartView(){
		return this.startView;
	}

	private final void setViewContent(CaseManagerInfoRoutingEvent event) {

			try {
				final CaseManagerInfoComponent content = 
						event.getNavigationTarget().getConstructor().newInstance();
				Navigation navi = Services.getInstance().getNavigation();
				navi.setNavigationTarget(event.getNavigationTarget());
				// Events sourced from this view, such as the initial start view, do not add
				// history; back navigation does not either, since the entry was already popped.
				if(!CaseManagerInfoMainView.class.equals(event.getSource().getClass()) 
						&& !event.isBackwardsNavigation()) {
					navi.getHistory().push(event.getSource().getClass());
				}
				setContent(content);
			} catch (Exception e) {
				getLogger().log(Level.SEVERE, "#setViewContent: "
						+ "error when setting the content of the case manager info/helper view",e);			}

	}

	/**
	 * set the current view of the CaseManagerInfo component. 
	 */
	private final void setCurrentView(UI ui) {
		// The ui argument is not used; the event uses this view as its source so that no history
		// entry is created.
		setViewContent(new CaseManagerInfoRoutingEvent(this, false,getStartView()));
	}

	/**
	 * Return the list of local element bound application registrations.
	 */
	private final List<Registration> getRegistrations(){
		return this.registrations;
	}

}
