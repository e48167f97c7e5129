/*
 * First step of the new-case wizard, where the user picks a meta version from a required radio
 * group bound to the bean's metaVersion. The chosen id decides the next step. Ids listed under the
 * configuration key taxcase.prevYearImport.supportedMetaVersions lead to the import step with
 * fromImport set to true. Any other id leads to the location step with fromImport set to false.
 * Changing the target fires NavigationChangedEvent on this component, and the base class's
 * listener rebuilds the footer so the forward button points to the new step.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.component.data.renderer.HtmlTextRenderer;
import com.calbetra.core.MetaVersions;
import com.calbetra.services.data.ProductMetadata;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.radiobutton.RadioButtonGroup;
import com.vaadin.flow.component.radiobutton.RadioGroupVariant;
import com.vaadin.flow.function.SerializablePredicate;
import com.vaadin.flow.shared.Registration;

import java.util.Optional;

public class CaseManagerCUViewCategory extends CaseManagerCUNewCaseView {
	
	private static final long serialVersionUID = 4139203567471358792L;
	
	/**
	 * Defaults to the location step so a forward button is shown before any choice is made.
	 */
	Optional<Class<? extends CaseManagerCUComponent>> nextNaviView = Optional.of(CaseManagerCUViewLocation.class);
	
	public CaseManagerCUViewCategory(ProductMetadata productMetadata, CaseManagerPresenter cmPresenter) {
		super(productMetadata, cmPresenter);
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.vaadin.flow.component.Component#onAttach(com.vaadin.flow.component.AttachEvent)
	 */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		setContent(getContentComponent());
	}
	
	public final Optional<Class<? extends CaseManagerCUComponent>> getNextNaviView(){
		return nextNaviView;
	}
	
	public final void setNextNaviView(final Class<? extends CaseManagerCUComponent> viewClass) {
		// A null class yields an empty Optional, which removes the forward button.
		nextNaviView = Optional.ofNullable(viewClass);
		// Fired on this component itself because the base class registers its footer listener on
		// this component.
		ComponentUtil.fireEvent(this, new NavigationChangedEvent(this, false));
	}
	
	@Override
	protected Optional<Class<? extends CaseManagerCUComponent>> getForwardNavigationTarget() {
		return getNextNaviView();
	}
	
	private Component getContentComponent() {
		final FormLayout categoryLayout = new FormLayout();
		
		final RadioButtonGroup<String> modelTypeGroup = new RadioButtonGroup<>();
		modelTypeGroup.setId("csmngr-newcase-modeltype");
		modelTypeGroup.setItems(MetaVersions.getIds());
		modelTypeGroup.addThemeVariants(RadioGroupVariant.LUMO_VERTICAL);
		
		modelTypeGroup.setRequiredIndicatorVisible(true);
		modelTypeGroup.setRequired(true);
		modelTypeGroup.setLabel(getCaseManagerPresenter().getFollowingTaxPeriodTranslationText("csmngr.editor.category.title"));
		modelTypeGroup.setRenderer(new HtmlTextRenderer<>(label -> {
			return getCaseManagerPresenter().getFollowingTaxPeriodTranslationText(label);
		}));
		
		final Registration valueChange = modelTypeGroup.addValueChangeListener(changeEvent -> {

			if(changeEvent.getValue() != null) {
				// The configured value is split on commas and the selected id is matched against
				// the resulting entries.
				if(com.calbetra.services.Services.getInstance().getAppConfiguration().getList("taxcase.prevYearImport.supportedMetaVersions", ",").
						contains(changeEvent.getValue())) {
					// Written straight into the bean, not through the binder, so it takes effect
					// at once even if a later writeBean fails.
					getProductMetadata().setFromImport(true);
					setNextNaviView(CaseManagerCUViewImport.class);
				}else {
					getProductMetadata().setFromImport(false);
					setNextNaviView(CaseManagerCUViewLocation.class);
				}
			}
		});
		// Registered through the base list so the listener is removed on detach.
		getRegistrations().add(valueChange);
		
		// Minimum width "0" with one column keeps the radio group in a single column at every
		// width.
		categoryLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0", 1));
		categoryLayout.add(modelTypeGroup);
		
		
		// The validator passes only when a value is selected. Without one, the forward click's
		// writeBean fails with the translated message and no routing event is fired.
		final SerializablePredicate<String> notEmpty = value -> (modelTypeGroup.getValue() != null && !modelTypeGroup.isEmpty());
		// The binding is created before setContent calls readBean, so a previously chosen meta
		// version is preselected when the user returns to this step.
		getBinder().forField(modelTypeGroup).withValidator(notEmpty, 
				getTranslation("csmngr.editor.category.validation"))
		.bind(productMetadata -> productMetadata.getMetaVersion(), 
				(productMetadata, metaVersion) -> {
					productMetadata.setMetaVersion(metaVersion);
				});
		
		return categoryLayout;
	}
	
}
