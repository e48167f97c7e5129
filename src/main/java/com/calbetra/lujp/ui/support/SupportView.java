package com.calbetra.lujp.ui.support;

import com.calbetra.services.Services;
import com.calbetra.services.config.AppConfiguration;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.dom.Element;

/**
 * A default implementation for a supportview. It will provide the
 * content that should be loaded into the iframe element.
 */
public class SupportView extends SupportComponent {

	/**
	 * Initialize serial version. Change only if complete compatibility
	 * is not preserved (including at source code level!).
	 */
	private static final long serialVersionUID = 4901365731667565039L;
	
	@Override
	protected void onAttach(AttachEvent attachEvent) {		
		super.onAttach(attachEvent);
		// Called after super.onAttach, so the footer is already built when the iframe content is
		// set.
		this.setContent(this.getContentComponent());
	}

	@Override
	protected void onDetach(DetachEvent detachEvent) {
		super.onDetach(detachEvent);
	}
	
	/** 
	 * Returns an iframe as content component. It will provide the src and all other
	 * necessary attributes.
	 * 
	 * @return iframe 
	 */
	private Element getContentComponent() {
		// Sized to 100 percent so the iframe fills the content area; the area itself decides the
		// visible size.
		final Element iframe = new Element("iframe");
		iframe.getStyle().set("width", "100%");
		iframe.getStyle().set("height","100%");
		/*
		 * set the title for the iframe
		 */
		iframe.setAttribute("title", this.getTranslation("support.iframe.title"));
		
		final AppConfiguration config  = Services.getInstance().getAppConfiguration();
		
		// The src and sandbox come from configuration; a missing key gives whatever
		// AppConfiguration.getString returns for it.
		iframe.setAttribute("src",config.getString("support.iframe.src"));
		/*
		 * restrict the iframe by the configured sandbox attribute
		 */
		iframe.setAttribute("sandbox",config.getString("support.iframe.sandbox"));
		return iframe;
	}
	
	
	
	
	
	
	
}
