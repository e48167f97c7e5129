/*
 * Step for editing a case's remarks. The header shows the edit label and the body holds a
 * full-width text area bound to the bean's remarks. The footer gets a save button because
 * hasSaveNavi returns true. There is no forward target, so no forward button. Saving writes the
 * remarks into the bean and fires the save event.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.services.data.ProductMetadata;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.H4;
import com.vaadin.flow.component.textfield.TextArea;


public class CaseManagerCUViewEdit extends CaseManagerCUComponent  {

	private static final long serialVersionUID = 4139203567471358792L;
		
	public CaseManagerCUViewEdit(ProductMetadata productMetadata, CaseManagerPresenter cmPresenter) {
		super(productMetadata, cmPresenter);
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.vaadin.flow.component.Component#onAttach(com.vaadin.flow.component.AttachEvent)
	 */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// Header and body are set after the base attach has already built the footer.
		setHeaderContent(getHeader());
		setContent(getContentComponent());
	}
	
	@Override
	protected void onDetach(DetachEvent detachEvent) {
		super.onDetach(detachEvent);
	}
	
	@Override
	protected boolean hasSaveNavi() {
		// Turns on the base class's save button for this step.
		return true;
	}
	
	private Component getHeader(){
		final H4 headline = new H4(getTranslation("csmngr.i18n.editlabel"));
		headline.getStyle().set("margin-top", "var(--lumo-space-m)");
		return headline;
	}
	
	private Component getContentComponent() {
		// remarks layout
		final FormLayout remarksLayout = new FormLayout();
		remarksLayout.setSizeFull();
		final TextArea remarksArea = new TextArea(getTranslation("csmngr.editor.remarks"));
		remarksArea.setAutoselect(true);
		remarksArea.setAutocorrect(true);
		remarksArea.setClearButtonVisible(true);
		remarksArea.setWidthFull();
		remarksArea.getStyle().set("min-height", "15rem");
		remarksLayout.add(remarksArea);
		
		// The binding has no validator, so this field never makes writeBean fail on save.
		getBinder().forField(remarksArea).bind(productMetadata -> productMetadata.getRemarks(), 
			(productMetadata, remarks) -> {
				productMetadata.setRemarks(remarks);
			});
		return remarksLayout;
	}	

}
