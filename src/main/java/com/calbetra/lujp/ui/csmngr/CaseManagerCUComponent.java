/*
 * Base panel for one step of the create/update wizard, made of fixed header, body and footer divs
 * that subclasses fill through the protected setters. Each attach rebuilds the footer from a
 * cancel button, an optional back button, an optional forward button and an optional save button.
 * A NavigationChangedEvent on this component rebuilds the footer again. The buttons never swap
 * steps themselves: they fire routing, save or cancel events on the UI for listeners registered
 * there, such as the routing listener of CaseManagerCUView. The binder ties subclass fields to the
 * shared ProductMetadata: setContent reads the bean into the fields, and forward or save writes
 * them back first.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.component.PlatformSpecificity;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.services.Services;
import com.calbetra.services.Navigation;
import com.calbetra.services.data.ProductMetadata;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValidationException;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;

/**
 * 
 * Contains 3 components to place the:
 * <ol>
 * <li>header content, shown at the top</li>
 * <li>body content</li>
 * <li>footer content, typically navigation buttons</li>
 * </ol>
 *
 */
public class CaseManagerCUComponent extends Div implements PlatformSpecificity{
	private static final long serialVersionUID = 3828755885930050565L;

	/**
	 * Prefix for every CSS class here, e.g. the header gets "case-manager-cu-header-area".
	 */
	private final String mainClassName = "case-manager-cu";
	
	
	// header content
	private Div headerContent;
	private final String headerClassName = mainClassName + "-header-area";
	
	// body content
	private Div content;
	private final String contentClassName = mainClassName + "-content-area";

	// footer area
	private Div footerContent;
	private final String footerClassName = mainClassName + "-footer-area";
	
	/**
	 * CaseManagerCUView passes the same bean to every step it creates, so values written by one
	 * step are seen by the next.
	 */
	private final ProductMetadata productMetadata;
	private final CaseManagerPresenter caseMngrPresenter;
	private final Binder<ProductMetadata> binder;

	// list of registrations related to UI and config events
	private final List<Registration> registrations;
	
	
	public CaseManagerCUComponent(final ProductMetadata productMetadata, final CaseManagerPresenter cmPresenter) {
		this.productMetadata = productMetadata;
		registrations = new ArrayList<>();
		
		addClassName(mainClassName);
		
		initStructure();
		binder = new Binder<ProductMetadata>(ProductMetadata.class);
		caseMngrPresenter = cmPresenter;
	}
	
	/**
	 * Subclasses add their own listener registrations here so they are removed together with the
	 * footer listener on detach.
	 */
	protected final List<Registration> getRegistrations(){
		return registrations;
	}
	
	/**
	 * Fixed indices 0, 1, 2 keep header above body above footer whatever order the setters are
	 * later called in.
	 */
	private final void initStructure() {
		
		headerContent = new Div();
		headerContent.addClassName(headerClassName);
		this.addComponentAtIndex(0, headerContent);
		
		content = new Div();
		content.addClassName(contentClassName);
		this.addComponentAtIndex(1, content);
		
		footerContent = new Div();
		footerContent.addClassName(footerClassName);
		this.addComponentAtIndex(2, footerContent);
	}
	
	protected final ProductMetadata getProductMetadata() {
		return productMetadata;
	}
	
	protected final void setHeaderContent(Component... components) {
		headerContent.removeAll();
		headerContent.add(components);
	}
	
	/**
	 * Callers build the components, and with them their binder bindings, before this runs, so
	 * readBean fills the new fields from the current bean. Returning to a step therefore shows its
	 * earlier values.
	 */
	protected final void setContent(Component... components) {
		content.removeAll();
		content.add(components);
		getBinder().readBean(getProductMetadata());
	}
	
	protected final void setFooterContent(Component... components) {
		footerContent.removeAll();
		footerContent.add(components);
	}
	
	/* (non-Javadoc)
	 * @see com.vaadin.flow.component.Component#onAttach(com.vaadin.flow.component.AttachEvent)
	 */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		
		// Built on attach rather than in the constructor because the overridable hooks read
		// subclass fields, which Java initialises only after the base constructor returns.
		setFooterContent(getFooterContent());	
		
		applyPlatformSpecificity(this);
		
		// register a listener for events which change the footer content
		final Registration footerReg = ComponentUtil.addListener(this, NavigationChangedEvent.class, event -> {
			setFooterContent(getFooterContent());
		});
		// Stored so onDetach removes it; otherwise every re-attach would add one more footer
		// listener.
		getRegistrations().add(footerReg);
	}
	
	/* (non-Javadoc)
	 * @see com.vaadin.flow.component.Component#onDetach(com.vaadin.flow.component.DetachEvent)
	 */
	@Override
	protected void onDetach(DetachEvent detachEvent) {
		
		// Removes every registration, including those subclasses add through getRegistrations, and
		// clears the list, so a later attach starts with only its own.
		if(!getRegistrations().isEmpty()) {
			getRegistrations().forEach(reg -> {
				reg.remove();
			});
			getRegistrations().clear();
		}
		
		super.onDetach(detachEvent);
		
	}
	
	
	/**
	 * Subclasses return true to get the save button in the footer.
	 */
	protected boolean hasSaveNavi() {
		return false;
	}
	
	/**
	 * An empty result means no forward button is added.
	 */
	protected Optional<Class<? extends CaseManagerCUComponent>> getForwardNavigationTarget() {
		return Optional.empty();
	}
	
	protected final Binder<ProductMetadata> getBinder(){
		return binder;
	}
	
	protected final CaseManagerPresenter getCaseManagerPresenter() {
		return caseMngrPresenter;
	}
	
	
	@SuppressWarnings("unchecked")
	protected Component getFooterContent() {
		FlexBoxLayout footerLayout = new FlexBoxLayout();
		footerLayout.addClassName(footerClassName + "-content");
		footerLayout.add(getCancelButton());
		// An empty span passed to expand separates the cancel button from the navigation buttons
		// added after it.
		final Span span = new Span();
		footerLayout.add(span);
		footerLayout.expand(span);
		
		final Navigation navigation = Services.getInstance().getNavigation();
		// The history is non-empty only after a step has been pushed by a forward move. The start
		// step, routed by CaseManagerCUView with itself as source, therefore shows no back button.
		if(!navigation.getHistory().isEmpty()) {
			final Button backNaviButton = getNaviBackButton();
			backNaviButton.addClickListener(clickEvent -> {
				// The pop happens at click time, and the popped class becomes the target. The
				// backwards flag set to true stops CaseManagerCUView from pushing the step being
				// left.
				ComponentUtil.fireEvent(this.getUI().get(), new CaseManagerCURoutingEvent(CaseManagerCUComponent.this, false, (Class<? extends CaseManagerCUComponent>) navigation.getHistory().pop(), true));
			});
			footerLayout.add(backNaviButton);
		}
		
		// Called twice, so an override should return the same target on both calls.
		if(getForwardNavigationTarget().isPresent()) {
			footerLayout.add(getNaviForwardButton(getForwardNavigationTarget().get()));
		}
		if(hasSaveNavi()) {
			footerLayout.add(getSaveButton());
		}
		return footerLayout;
	}
	
	/**
	 * A click writes all bound fields into the bean, which runs every validator, and fires a save
	 * event carrying the bean only if that succeeds.
	 */
	private Button getSaveButton() {
		final Button saveButton = new Button();
		saveButton.addClassName("case-manager-cu-save-button");
		saveButton.setIconAfterText(false);
		saveButton.setId("saveProductButton");
		saveButton.addThemeVariants(ButtonVariant.LUMO_SMALL, ButtonVariant.LUMO_PRIMARY);
		// The button is disabled on click and re-enabled only on a validation failure, so after a
		// successful save it stays disabled.
		saveButton.setDisableOnClick(true);
		saveButton.setIcon(new IronIcon("icons", "save"));
		saveButton.setText(getTranslation("csmngr.i18n.saveitem"));
		saveButton.addClickListener(clickEvent -> {
			try {
				getBinder().writeBean(getProductMetadata());
				ComponentUtil.fireEvent(this.getUI().get(), 
						new CaseManagerCUSaveEvent(CaseManagerCUComponent.this, false, getProductMetadata()));
			} catch(ValidationException ve) {
				getLogger().log(Level.WARNING, String.format("%s#newCaseSave: cannot save due to validaton errors: %s", this.getClass().getSimpleName(), ve.getBeanValidationErrors()));
				// Undoes setDisableOnClick so the user can correct the fields and try again.
				saveButton.setEnabled(true);
			}
		});
		return saveButton;
	}
	
	/**
	 * No click listener here; getFooterContent attaches the one that pops the history.
	 */
	private Button getNaviBackButton() {
		final Button backNaviButton = new Button();
		backNaviButton.setIconAfterText(false);
		backNaviButton.setId("naviCUBackButton");
		backNaviButton.addThemeVariants(ButtonVariant.LUMO_SMALL, ButtonVariant.LUMO_PRIMARY);
		backNaviButton.setIcon(new IronIcon("icons", "chevron-left"));
		backNaviButton.setText(getTranslation("csmngr.i18n.naviback.button"));
		return backNaviButton;
	}
	
	private Button getNaviForwardButton(final Class<? extends CaseManagerCUComponent> navigationTarget) {
		final Button forwardNaviButton = new Button();
		forwardNaviButton.addClassName("case-manager-cu-naviforward-button");
		forwardNaviButton.setIconAfterText(false);
		forwardNaviButton.setId("naviCUForwardButton");
		forwardNaviButton.addThemeVariants(ButtonVariant.LUMO_SMALL, ButtonVariant.LUMO_PRIMARY);
		forwardNaviButton.setIcon(new IronIcon("icons", "chevron-right"));
		forwardNaviButton.setText(getTranslation("csmngr.i18n.naviforward.button"));
		forwardNaviButton.addClickListener(clickEvent -> {
			try {
				// Writing first keeps the entered values in the shared bean once this step is
				// replaced. On a validation failure nothing is fired and the user stays on the
				// step.
				getBinder().writeBean(getProductMetadata());
				ComponentUtil.fireEvent(this.getUI().get(), 
						new CaseManagerCURoutingEvent(CaseManagerCUComponent.this, false, navigationTarget));
			} catch(ValidationException ve) {
				getLogger().log(Level.WARNING, String.format("%s#newCaseNaviForward: cannot navigate forward due to validaton errors: %s", this.getClass().getSimpleName(), ve.getBeanValidationErrors()));
			}
		});
		return forwardNaviButton;
	}
	
	private Button getCancelButton() {
		final Button cancelButton = new Button();
		cancelButton.setIconAfterText(false);
		cancelButton.setId("naviCUCancelButton");
		cancelButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
		cancelButton.setText(getTranslation("csmngr.i18n.cancel"));
		cancelButton.addClickListener(clickEvent -> {
			// No writeBean here, so values typed on this step are not written into the bean.
			ComponentUtil.fireEvent(this.getUI().get(), new CaseManagerCUCancelEvent(CaseManagerCUComponent.this, false));
		});
		return cancelButton;
	}

}
