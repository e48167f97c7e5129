/*
 * Fills the info page's header with a translated title and its content area with a form and two
 * translated texts. Each row of the form pairs a case manager control's button or icon with its
 * explanation. The header and content are rebuilt on each attach, after the base class has built
 * the footer and registered its navigation listener. No click listeners are added to the buttons
 * or icons here, so they only show what the real controls look like.
 */
package com.calbetra.lujp.ui.csmngr.csinfo;

import com.calbetra.lujp.ui.UIUtils;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.H4;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

/**
 * CaseManager Info View, explaining the controls of the case manager.
 */
public class CaseManagerInfoView extends CaseManagerInfoComponent {


	// * * * * * * * * * * * * *
	// Constants SECTION
	// * * * * * * * * * * * * *
	private static final long serialVersionUID = 4891816234502381L;


	// * * * * * * * * * * * * *
	// Constructor SECTION
	// * * * * * * * * * * * * *
	/**
	 * Default constructor.
	 */
	public CaseManagerInfoView() {
		super();
	}


	@Override
	protected void onAttach(AttachEvent attachEvent) {
		// Runs the base attach first. The header and content setters then clear their area before
		// adding, so a re-attach replaces the earlier children instead of doubling them.
		super.onAttach(attachEvent);

		// setup of components
		setHeaderContent(getHeader());
		setContent(getContentComponent());
	}
	@Override
	protected void onDetach(DetachEvent detachEvent) {

		// proceed with the super implementation
		super.onDetach(detachEvent);
	}

	/**
	 * Return the header component.
	 */
	private Component getHeader() {
		// The empty argument array means the translation key gets no placeholder values. The
		// inline top margin uses the Lumo medium spacing variable.
		final H4 header = new H4(getTranslation("csmngr.i18n.infolabel", 
				new Object[] {}));
		header.getStyle().set("margin-top","var(--lumo-space-m)");
		return header;
	}

	/**
	 * return the content of the case manager info component.
	 */
	private Component getContentComponent (){
		// Full size with no margin or padding, so the form and the two labels fill the content
		// area that the base class provides.
		VerticalLayout content = new VerticalLayout();
		content.setId("case-manager-info-view-container");
		content.setSizeFull();
		content.setMargin(false);
		content.setPadding(false);
		content.add(getButtonDescriptionForm());
		content.add(getTextLabel("csmngr.i18n.info.howto"));
		content.add(getTextLabel("csmngr.i18n.info.links"));

		return content;
	}
	/**
	 * return the form containing the button explanations.
	 */
	private FormLayout getButtonDescriptionForm() {
		FormLayout buttonDescriptionLayout = new FormLayout();
		// Below a width of 15em each item gets a single column and sits on its own row. From 15em
		// on there are four columns. Each row then holds one icon or button in the first column
		// and its description with a span of 3 in the remaining three.
		buttonDescriptionLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 1), 
				new FormLayout.ResponsiveStep("15em", 4));
		// new 
		Button newButton = new Button(getTranslation("csmngr.newitem.button", 
				new Object[] {}),VaadinIcon.COIN_PILES.create()); 
		newButton.setId("csmngr.newitem");
		newButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
		newButton.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
		buttonDescriptionLayout.add(newButton);
		Label newCaseDesc = getTextLabel("csmngr.i18n.info.new");
		buttonDescriptionLayout.add(newCaseDesc,3);
		// import
		Button csImportWebtop = new Button(getTranslation("csmngr.importwebtop.product.button", 
				new Object[] {}),VaadinIcon.UPLOAD.create());
		csImportWebtop.setId("csmngr-importwebtop-button");
		csImportWebtop.addThemeVariants(ButtonVariant.LUMO_SMALL);
		buttonDescriptionLayout.add(csImportWebtop);
		buttonDescriptionLayout.add(getTextLabel("csmngr.i18n.info.import"),3);
		// open and details
		IronIcon openPreview = new IronIcon("av","play-circle-filled");
		openPreview.setId("csmngr-open-case-icon");
		buttonDescriptionLayout.add(openPreview);
		buttonDescriptionLayout.add(getTextLabel("csmngr.i18n.info.open"),3);
		IronIcon openDetail = new IronIcon("icons","info-outline");
		openDetail.setId("csmngr-details-icon");
		buttonDescriptionLayout.add(openDetail);
		buttonDescriptionLayout.add(getTextLabel("csmngr.i18n.info.details"),3);
		// edit and delete
		IronIcon editCrudRow = new IronIcon("editor","insert-comment");
		editCrudRow.setId("csmngr-editcrudrow-icon");
		buttonDescriptionLayout.add(editCrudRow);
		buttonDescriptionLayout.add(getTextLabel("csmngr.i18n.info.edit"),3);
		IronIcon deleteRow = new IronIcon("icons","delete");
		deleteRow.setId("csmngr-deleterow-icon");
		buttonDescriptionLayout.add(deleteRow);
		buttonDescriptionLayout.add(getTextLabel("csmngr.i18n.info.delete"),3);
		// Takes the app-bar__avatar CSS class, so its look follows that class's rules.
		Icon settings = new Icon(VaadinIcon.COG_O);
		settings.setClassName("app-bar__avatar");
		buttonDescriptionLayout.add(settings);
		buttonDescriptionLayout.add(getTextLabel("csmngr.i18n.info.settings"),3);


		return buttonDescriptionLayout;
	}
	/**
	 * returns a label showing the translated text as inner HTML.
	 */
	private Label getTextLabel(final String i18nKey) {
		// The label gets the translated text in its constructor. That is needed because the
		// setInnerHtml call below receives only the label and no text.
		final Label label = new Label(getTranslation(i18nKey, 
				new Object[] {}));
		UIUtils.setInnerHtml(label);
		return label;
	}


}
