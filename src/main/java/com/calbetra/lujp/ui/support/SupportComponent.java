package com.calbetra.lujp.ui.support;

import com.calbetra.component.PlatformSpecificity;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.services.Services;
import com.calbetra.services.Navigation;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * SupportComponent implements screensupport for an application. Subclasses may
 * provide the content component that should be displayed there.
 */
public class SupportComponent extends Div implements PlatformSpecificity
{
	private static final long serialVersionUID = -586927869351675197L;
	/**
	 * the class to be used for this screen main component
	 */
	private final String mainClassName = "support";
	/**
	 * the div which will contain the components defining the screen header
	 * (if any)
	 */
	private Div headerContent;
	/**
	 * the classname of the header content area
	 */
	private final String headerClassName = "support-header-area";
	/**
	 * the div which will be used to contain the screen content area
	 */
	private Div content;
	/**
	 * the classname of the content area
	 */
	private final String contentClassName = "support-content-area";
	/**
	 * the footer content area of the dialog
	 */
	private Div footerContent;
	/**
	 * the classname of the screen footer context area
	 */
	private final String footerClassName = "support-footer-area";
	/**
	 * holds the registrations to permit removal
	 */
	private final List<Registration> registrations;
	
	/**
	 * C-tor.
	 */
	public SupportComponent(){
		// The fixed id means two SupportComponents in one UI would share the same element id.
		super();
		this.setId("support-component");
		this.registrations = new ArrayList<>();
		this.addClassName(this.mainClassName);
		// Must run after the registrations list exists and the main class is set, since it fills
		// children at indexes 0 to 2.
		this.initStructure();
	}
	/**
	 * Returns the registrations for future removal
	 * 
	 * @return the registrations
	 */
	protected final List<Registration> getRegistrations(){
		return this.registrations;
	}
	/**
	 * Initializes the overall structure of the component. 
	 */
	private final void initStructure(){
		
		// first the header content area
		this.headerContent = new Div();
		this.headerContent.addClassName(this.headerClassName);
		// Header, content and footer go in at fixed indexes 0, 1 and 2, so this order is the order
		// they render in.
		this.addComponentAtIndex(0, this.headerContent);
		
		// second the content area
		this.content = new Div();
		this.content.addClassName(this.contentClassName);
		this.addComponentAtIndex(1, this.content);
		
		// finally the footer
		this.footerContent = new Div();
		this.footerContent.addClassName(this.footerClassName);
		this.addComponentAtIndex(2, this.footerContent);
	}
	/**
	 * Sets the header content to be displayed. If already 
	 * content is available it will be replaced.
	 * 
	 * @param header The header components
	 */
	protected final void setHeaderContent(Component... header){
		// Clears the area first so that repeated calls replace the header content instead of
		// adding to it.
		this.headerContent.removeAll();
		this.headerContent.add(header);
	}
	/**
	 * Adds the given content component to the content area
	 * of this component.
	 * 
	 * @param contentComponent The component to be displayed.
	 */
	protected final void setContent(Component... contentComponent){
		this.content.removeAll();
		this.content.add(contentComponent);
	}
	
	/**
	 * Sets the given element as content.
	 * 
	 * @param elm the element to be appended.
	 */
	protected final void setContent(Element elm) {
		// Removing all children first keeps the content area at one element, so a reattach does
		// not add a second one.
		this.content.removeAll();
		this.content.getElement().appendChild(elm);
	}
	/**
	 * Sets the given components to the footer of this component.
	 * 
	 * @param footerComponents The footer components
	 */
	protected final void setFooterContent(Component... footerComponents){
		this.footerContent.removeAll();
		this.footerContent.add(footerComponents);
	}
	
	/**
	 * Returns the Class of the nextview if a forward navi button
	 * should be rendered.
	 * 
	 * @return nextview The next view if any, otherwise an 
	 * empty optional
	 */
	protected Optional<Class<? extends SupportComponent>>getForwardNavigationTarget(){
		// Subclasses override this to get a forward button; the default empty result adds no
		// button.
		return Optional.empty();
	}

	
	/**
	 * Returns the footer content component, that will be added
	 * to the footer area of this screen support component.
	 * 
	 * @return The footer content for support pages.
	 */
	protected Component getFooterContent() {
		final FlexBoxLayout cont = new FlexBoxLayout();
		cont.addClassName("support-footer-area-content");
		final Span spacer = new Span();
		cont.add(spacer);
		cont.expand(spacer);
		
		cont.add(this.getCancelButton());
		
		// Back navigation history is shared through Navigation; the back button is added only when
		// its stack holds an entry.
		final Navigation navigation = Services.getInstance().getNavigation();
		if(!navigation.getHistory().isEmpty()) {
			final Button button = this.getNaviBackButton();
			button.addClickListener(
					event 
					-> {
					// The pop happens at click time, not at build time, so the footer rebuilt
					// later sees the shortened history.
					final Class<? extends SupportComponent> clazz = navigation.getHistory().pop();
					ComponentUtil.fireEvent(
						this.getUI().get(), new SupportRoutingEvent(this, false,clazz,true));	
					});
			cont.add(button);
		}
		
		if(this.getForwardNavigationTarget().isPresent()){
			cont.add(this.getNaviForwardButton(this.getForwardNavigationTarget().get()));
		}
		return cont;
	}
	/**
	 * Overridden to set the footer content and to rebuild it whenever
	 * the support navigation changes.
	 */
	@Override
	protected void onAttach(AttachEvent attachEvent){
		super.onAttach(attachEvent);
	
		// set the standard footer content area
		this.setFooterContent(this.getFooterContent());
		applyPlatformSpecificity(this);
		
		// Every attach adds a new listener; onDetach removes them, so a reattach does not stack
		// duplicate footer rebuilds.
		this.getRegistrations().add(ComponentUtil.addListener(this, 
				SupportNavigationChangedEvent.class, 
				given ->
				{
					this.setFooterContent(this.getFooterContent());
				}));
	}
	
	@Override
	protected void onDetach(DetachEvent event) {
		if(!this.getRegistrations().isEmpty()){
			// The list is cleared after remove, so a later attach starts with only its own
			// registrations.
			this.getRegistrations().forEach(rg -> rg.remove());
			this.getRegistrations().clear();
		}
		super.onDetach(event);
	}
	/**
	 * Returns the navigation back button for this view.
	 * 
	 * @return the back navigation button
	 */
	private Button getNaviBackButton() {
		final Button button = new Button();
		button.setIconAfterText(false);
		button.setId("naviSupportBackButton");
		button.addThemeVariants(ButtonVariant.LUMO_SMALL,ButtonVariant.LUMO_PRIMARY);
		button.setIcon(new IronIcon("icons", "chevron-left"));
		button.setText(this.getTranslation("csmngr.i18n.naviback.button"));	
		return button;
	}
	/**
	 * The forward going navigation button for this view (if any).
	 * 
	 * @param targetClass The class of the target view.
	 * 
	 * @return the forward navigation button
	 */
	private Button getNaviForwardButton(final Class<? extends SupportComponent> targetClass) {
		final Button button = new Button();
		button.addClassName("support-naviforward-button");
		button.setIconAfterText(false);
		button.setId("naviSupportForwardButton");
		button.addThemeVariants(ButtonVariant.LUMO_SMALL,ButtonVariant.LUMO_PRIMARY);
		button.setIcon(new IronIcon("icons", "chevron-right"));
		button.setText(this.getTranslation("csmngr.i18n.naviforward.button"));	
		/*
		 * add the required listener
		 */
		button.addClickListener(
				event 
				-> {
				// Fired on the UI rather than on this component, because SupportMainView listens
				// on the UI.
				ComponentUtil.fireEvent(
					this.getUI().get(), new SupportRoutingEvent(this, false,targetClass));	
				});
		return button;
	}
	/**
	 * Builds and returns cancel button.
	 * 
	 * @return Returned cancel button.
	 */
	private Button getCancelButton() {
		final Button button = new Button();
		button.setIconAfterText(false);
		button.setId("naviSupportCancelButton");
		button.addThemeVariants(ButtonVariant.LUMO_SMALL,ButtonVariant.LUMO_PRIMARY);
		button.setText(this.getTranslation("csmngr.i18n.info.close"));			
		/*
		 * add the required listener
		 */
		button.addClickListener(
				event 
				-> {
				// SupportDialog registers for this event on the UI, so the cancel click closes the
				// whole dialog.
				ComponentUtil.fireEvent(
					this.getUI().get(), new SupportCancelEvent(this, false));	
				});
		return button;
	}
	

	
	
	
	
}
