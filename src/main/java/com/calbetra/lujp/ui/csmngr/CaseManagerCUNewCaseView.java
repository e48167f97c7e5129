/*
 * Adds the translated new-item headline to the base wizard step; subclasses supply the body and
 * the forward target. The header is set after the base attach has already built the footer and
 * registered its listener. onDetach only delegates to the base class.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.services.data.ProductMetadata;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.html.H4;

/**
 * Base for the steps of the new case wizard; shows the "new item" headline.
 */
public abstract class CaseManagerCUNewCaseView extends CaseManagerCUComponent {

	private static final long serialVersionUID = 4139203567471358792L;	

	
	public CaseManagerCUNewCaseView(ProductMetadata productMetadata, CaseManagerPresenter cmPresenter) {
		super(productMetadata, cmPresenter);
	}
	
	/* (non-Javadoc)
	 * 
	 * @see com.vaadin.flow.component.Component#onAttach(com.vaadin.flow.component.AttachEvent)
	 */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// setHeaderContent clears the header first, so a re-attach replaces the headline instead
		// of adding a second one.
		setHeaderContent(getHeader());
	}
	
	@Override
	protected void onDetach(DetachEvent detachEvent) {
		super.onDetach(detachEvent);
	}
	
	private Component getHeader(){
		final H4 headline = new H4(getTranslation("csmngr.i18n.newitem"));
		headline.getStyle().set("margin-top", "var(--lumo-space-m)");
		return headline;
	}
}
