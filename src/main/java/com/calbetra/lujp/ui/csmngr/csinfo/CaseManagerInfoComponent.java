package com.calbetra.lujp.ui.csmngr.csinfo;

import com.calbetra.component.PlatformSpecificity;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.services.Navigation;
import com.calbetra.services.Services;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Base class for CaseManager Info/Helper view.
 */
public class CaseManagerInfoComponent extends Div implements PlatformSpecificity {

	// * * * * * * * * * * * * *
	// Constants SECTION
	// * * * * * * * * * * * * *
	private static final long serialVersionUID = 957196053893508350L;
	/**
	 * The CSS class name of the main element
	 */
	private final String mainClassName = "case-manager-info";
	/**
	 * The CSS class name of the header content
	 */
	private final String headerClassName = "case-manager-info-header-area";
	/**
	 * The CSS class name of the content
	 */
	private final String contentClassName = "case-manager-info-content-area";
	/**
	 * The CSS class name of the footer content
	 */
	private final String footerClassName = "case-manager-info-footer-area";

	// * * * * * * * * * * * * *
	// Instances SECTION
	// * * * * * * * * * * * * *
	/**
	 * A div container referencing the header component
	 */
	private Div headerContent;
	/**
	 * A div container referencing the content component
	 */
	private Div content;
	/**
	 * A div container referencing the footer component
	 */
	private Div footerContent;

	/**
	 * The container for application related {@link Registration}
	 */
	private final List<Registration> registrations;
	// * * * * * * * * * * * * *
	// Constructor SECTION
	// * * * * * * * * * * * * *
	public CaseManagerInfoComponent() {
		// The main element uses its CSS class name as its id as well, so only one instance per
		// page has a unique id.
		super();
		this.setId(mainClassName);
		this.registrations = new ArrayList<Registration>();
		this.addClassName(mainClassName);
		initStructure();
	}

	protected final List<Registration> getRegistrations() {
		return this.registrations;
	}

	/**
	 * init of the main content structure
	 */
	private final void initStructure() {
		headerContent = new Div();
		headerContent.addClassName(headerClassName);
		// Header, content and footer are fixed at indexes 0, 1 and 2; the setters replace only the
		// children of these divs and keep the order.
		this.addComponentAtIndex(0, headerContent);
		content = new Div();
		content.addClassName(contentClassName);
		this.addComponentAtIndex(1, content);
		footerContent = new Div();
		footerContent.addClassName(footerClassName);
		this.addComponentAtIndex(2, footerContent);
	}

	/**
	 * Set the header component content
	 */
	protected final void setHeaderContent(Component... components) {
		headerContent.removeAll();
		headerContent.add(components);
	}

	/**
	 * Set the content component
	 */
	protected final void setContent(Component... components) {
		content.removeAll();
		content.add(components);
	}

	/**
	 * Set the footer component content
	 */
	protected final void setFooterContent(Component... components) {
		footerContent.removeAll();
		footerContent.add(components);
	}

	/**
	 * returns the target of the forward navigation Button. 
	 * By default this is an empty optional, which means
	 * that there is no forward navi.
	 */
	protected Optional<Class<? extends CaseManagerInfoComponent>> getForwardNavigationTarget() {
		// Subclasses return a target class to get a forward button; the class needs a public
		// no-argument constructor, as the main view instantiates it reflectively.
		return Optional.empty();
	}


	/**
	 * Creates the default footer area.
	 */
	protected Component getFooterContent() {
		// Built anew on every call, so each footer refresh creates fresh buttons and listeners
		// rather than reusing old ones.
		FlexBoxLayout footerLayout = new FlexBoxLayout();
		footerLayout.addClassName("case-manager-info-footer-area-content");
		Span spacer = new Span();
		footerLayout.add(spacer);
		footerLayout.expand(spacer);
		footerLayout.add(getCancelButton());
		Navigation navi =Services.getInstance().getNavigation();
		// The back button appears only when the history holds at least one entry, so the first
		// view shown has none.
		if(!navi.getHistory().isEmpty()) {
			Button naviBack = getNaviBackButton();
			naviBack.addClickListener(e-> {
				// Popping the history here means every back click consumes one entry; the event is
				// flagged as backwards so the main view does not push the current view again.
				ComponentUtil.fireEvent(this.getUI().get(), 
						new CaseManagerInfoRoutingEvent(this, false,(Class<? extends CaseManagerInfoComponent>)navi.getHistory().pop(),true));});
			footerLayout.add(naviBack);
		}
		// getForwardNavigationTarget is called twice; subclasses overriding it should return the same target
		// both times.
		if(getForwardNavigationTarget().isPresent()) {
			footerLayout.add(getNaviForwardButton(getForwardNavigationTarget().get()));
		}
		return footerLayout;
	}
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// setup of default footer shared by most info components
		setFooterContent(getFooterContent());

		// apply the platform specificity on a css level
		applyPlatformSpecificity(this);

		// registration of local listeners
		Registration listenerRegistration = ComponentUtil.addListener(this, 
				CaseManagerInfoNavigationChangedEvent.class, (event)-> {
					// footer update
					setFooterContent(getFooterContent());
				});
		getRegistrations().add(listenerRegistration);
	}
	@Override
	protected void onDetach(DetachEvent detachEvent) {

		// unregistration of local application listeners
		if(!getRegistrations().isEmpty()) {
			// Registrations are removed but the list is not cleared, so a reattach adds new
			// entries next to already removed ones.
			getRegistrations().forEach(reg->{reg.remove();});
		}
		// proceed with the super implementation
		super.onDetach(detachEvent);
	}


	/**
	 * return the Button that triggers navigation to the previously visited
	 * CaseManagerInfoComponent
	 */
	private Button getNaviBackButton() {
		Button naviBack = new Button();
		naviBack.setIconAfterText(false);
		naviBack.setId("naviCMInfoBackButton");
		naviBack.addThemeVariants(ButtonVariant.LUMO_SMALL,ButtonVariant.LUMO_PRIMARY);
		naviBack.setIcon(new IronIcon("icons","chevron-left"));
		naviBack.setText(this.getTranslation("csmngr.i18n.naviback.button", 
				new Object[] {}));
		return naviBack;
	}
	/**
	 * return the Button that triggers forward navigation to another
	 * CaseManagerInfoComponent. ClickEvent is handled locally.
	 */
	private Button getNaviForwardButton(Class<? extends CaseManagerInfoComponent> navigationTarget) {
		Button naviForward = new Button();
		naviForward.addClassName("case-manager-info-naviforward-button");
		naviForward.setIconAfterText(false);
		naviForward.setId("naviCMInfoForwardButton");
		naviForward.addThemeVariants(ButtonVariant.LUMO_SMALL,ButtonVariant.LUMO_PRIMARY);
		naviForward.setIcon(new IronIcon("icons","chevron-right"));
		naviForward.setText(this.getTranslation("csmngr.i18n.naviforward.button", 
				new Object[] {}));
		naviForward.addClickListener(e->{
			// Forward navigation is not flagged as backwards, so the main view pushes this view's
			// class onto the history.
			ComponentUtil.fireEvent(this.getUI().get(), 
					new CaseManagerInfoRoutingEvent(this, false,navigationTarget));
		});
		return naviForward;
	}
	/**
	 * return the Button that triggers the cancel event from the info view.
	 */
	private Button getCancelButton() {
		Button cancel = new Button();
		cancel.setIconAfterText(false);
		cancel.setId("naviCMInfoCancelButton");
		cancel.addThemeVariants(ButtonVariant.LUMO_SMALL,ButtonVariant.LUMO_PRIMARY);
		cancel.setText(this.getTranslation("csmngr.i18n.info.close", 
				new Object[] {}));
		cancel.addClickListener(e ->{
			ComponentUtil.fireEvent(this.getUI().get(), 
					new CaseManagerInfoCancelEvent(this, false));
		});
		return cancel;
	}






}
