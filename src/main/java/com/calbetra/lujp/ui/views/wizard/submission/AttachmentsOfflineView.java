/*
 * Builds the offline-submission step of the wizard: a form for signing date and place, a print
 * button, a tax calculator button and a hyperlink anchor below the form. Printing asks the
 * presenter to validate first. If validation passes, the presenter's PDF bytes open in a viewer
 * dialog; otherwise an error dialog opens. The tax calculator button opens a dialog holding a
 * TaxCalculator. Confirming that dialog points the shared anchor at the presenter's calculation
 * link and clicks it. The print button and the anchor are created lazily and cached, so the layout
 * and the later listeners work on the same instances.
 */
package com.calbetra.lujp.ui.views.wizard.submission;

import com.calbetra.component.button.IFEntityButton;
import com.calbetra.component.button.IFKeyButton;
import com.calbetra.component.datepicker.IFDatePicker;
import com.calbetra.component.dialog.ConfirmDialogNopEvent;
import com.calbetra.component.dialog.IFAlertDescriptorConfirmDialog;
import com.calbetra.component.dialog.IFConfirmDialogVariant;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.html.IFHyperlinkAnchor;
import com.calbetra.component.pdfviewer.IFPdfViewer;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.component.util.lumo.LumoFontSize;
import com.calbetra.fk.impl.C.AlertDescriptor;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.calbetra.lujp.ui.views.wizard.submission.taxcalculation.TaxCalculator;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

@Route(value = "attachmentsOffline", layout = MainLayout.class)
public class AttachmentsOfflineView extends SplitViewFrameWizard {

	// /////////////////////////////////////////////////////////////////////////
	// attributes
	// /////////////////////////////////////////////////////////////////////////
	private static final long serialVersionUID = 8185605568856473869L;
	/**
	 * One presenter per view instance, built with a reference back to this view; every validation,
	 * PDF and link request in this class goes through it.
	 */
	private final AttachmentsOfflinePresenter presenter = new AttachmentsOfflinePresenter(this);

	/**
	 * Created on first use by getPrintButton, so the form layout and print() refer to the same
	 * button.
	 */
	private IFKeyButton printButton;
	/**
	 * Created once while the content is built, using the link valid at that moment; the tax
	 * calculator's confirm listener later replaces its href before clicking it.
	 */
	private IFHyperlinkAnchor anchor;

	// /////////////////////////////////////////////////////////////////////////
	// constructors
	// /////////////////////////////////////////////////////////////////////////
	public AttachmentsOfflineView() {
		// content
		this.setViewContent(createContent());
	}

	// /////////////////////////////////////////////////////////////////////////
	// private methods
	// /////////////////////////////////////////////////////////////////////////
	private final Component createContent() {
		// get base container
		FlexBoxLayout content = createNoTableContentLayout();

		// add nav info
		IFHtmlKeyText navInfoText = new IFHtmlKeyText("X_REQUIRED_OFFLINE");
		content.add(navInfoText);

		IFHtmlKeyText header = new IFHtmlKeyText("attachment.offline.header");
		content.add(header);

		content.add(getFormLayout());
		
        // The anchor sits under the form and is reused by the tax calculator dialog rather than
        // created per click.
        content.add(getAnchor());

		return content;
	}

	private FormLayout getFormLayout() {
		FormLayout formlayout = new FormLayout();
		// Below 20em every item takes the single column; from 20em there are five columns and each
		// row fills exactly five: date picker 1 + place field 2 + spacer 2, then spacer 1 + print
		// button 2 + spacer 2, then spacer 1 + calculator button 2 + spacer 2.
		formlayout.setResponsiveSteps(
				new FormLayout.ResponsiveStep("0em", 1), 
				new FormLayout.ResponsiveStep("20em", 5));
		IFDatePicker datePicker = new IFDatePicker("X_SIGNDATUM");
        formlayout.add(datePicker);
		IFTextField sigText = new IFTextField("X_SIGNORT");
		formlayout.add(sigText, 2);
		formlayout.add(new Span(), 2);
		formlayout.add(new Span(), 1);
		formlayout.add(getPrintButton(), 2);
		formlayout.add(new Span(), 2);
		formlayout.add(new Span(), 1);
		formlayout.add(this.createTaxCalculationDialog(), 2);
		formlayout.add(new Span(), 2);
		return formlayout;
	}

	private IFKeyButton getPrintButton() {
		if (this.printButton == null) {
			this.printButton = new IFKeyButton("action.printTaxDeclaration");
			this.printButton.addClickListener(event ->	print());
			this.printButton.setIcon(VaadinIcon.PRINT.create());
			this.printButton.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
		}
		return this.printButton;
	}

	/**
	 * Triggers the download of the PDF.
	 */
	private void print() {
		// Validation comes first; when it fails no PDF is built and only the error dialog opens.
		if (getPresenter().validate()) {
			try {
				final String pdfName = this.getPresenter().getPdfName();
				final byte[] pdf = getPresenter().print();
				// The supplier opens a new stream over the same byte array on each request, so the
				// viewer can read the resource more than once.
				StreamResource streamResource = new StreamResource(
						pdfName,
						() -> new ByteArrayInputStream(pdf));
				var dialog = new IFPdfViewer(streamResource, pdfName);
				dialog.open();
				this.getPrintButton().setEnabled(true);
			} catch (Exception e) {
				this.getLogger().log(Level.SEVERE,
						String.format("%s#print: error printing current product", this.getClass().getSimpleName()), e);
				this.getUI().ifPresent(ui -> {
					UIUtils.showErrorNotification(this.getUI(), "attachmentsOffline.print.notification.error");
				});
			}
		}
		else {
			this.createErrorDialog().open();
		}

	}

	/**
	 * @return the presenter
	 */
	private final AttachmentsOfflinePresenter getPresenter() {
		return this.presenter;
	}

	private IFAlertDescriptorConfirmDialog createErrorDialog() {
		var translations = this.getPresenter().getTransientModel().getTranslations();
		var message = this.getTranslation("subissionError.incomplete");
		var okText = translations.getCommonText(this.getLocale(), "common.ok");
		// An error alert whose only button label is the common OK text, with button index 0 as the
		// default.
		var desc = new AlertDescriptor(com.calbetra.fk.B.C.AlertType.ERROR, message);
		desc.setDefaultButton(0);
		desc.setConfirmButtons(0);
		desc.setButtonLabels(okText);
		return new IFAlertDescriptorConfirmDialog(desc, new ConfirmDialogNopEvent());
	}

	private IFEntityButton createTaxCalculationDialog() {
		var button = new IFEntityButton("tcButton");
		UIUtils.setFontSize(LumoFontSize.XS, button);
		button.addClickListener(event -> {
			var dialog = UIUtils.createContextDialog(IFConfirmDialogVariant.WIDTH_SMALL, "taxCalculator");
			dialog.setCancelText(this.getTranslation("taxcalculation.button.cancel"));
			dialog.setConfirmText(this.getTranslation("taxcalculation.button.save"));
			dialog.addConfirmListener(
					confirmevent -> {
						// The link is recomputed at confirm time instead of reusing the one from
						// construction, so it reflects the data as they stand when the user saves.
						this.getAnchor().setHref(getPresenter().getTaxCalculationHref());
		    			this.getAnchor().click();
					});
			dialog.add(new TaxCalculator());
			dialog.open();
		});
		return button;
	}
	
	private IFHyperlinkAnchor getAnchor() {
        if (this.anchor == null) {
            this.anchor = new IFHyperlinkAnchor(getPresenter().getTaxCalculationHref());
        }
        return this.anchor;
    }
}
