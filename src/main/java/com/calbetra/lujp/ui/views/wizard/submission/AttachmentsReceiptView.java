/*
 * Builds the final receipt step: introductory texts, a form with the final income and equity
 * figures, and a button that opens the last stored submission receipt. openReceipt asks Services
 * for the latest receipt and names the file from a translated prefix plus either the current
 * product's name or the build's tax period. It shows the receipt in a PDF viewer when the stored
 * mime type is PDF, and in an image viewer otherwise. A missing receipt and any exception both end
 * in the same three-second error notification at the top centre.
 */
package com.calbetra.lujp.ui.views.wizard.submission;

import com.calbetra.component.button.IFKeyButton;
import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.imgviewer.IFImageViewer;
import com.calbetra.component.pdfviewer.IFPdfViewer;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.calbetra.services.Services;
import com.calbetra.build.BuildInfo;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;

/**
 * Receipt view showing the final figures and opening the submission receipt
 *
 */
@Route(value = "attachmentsReceipt", layout = MainLayout.class)
public class AttachmentsReceiptView extends SplitViewFrameWizard {

    private static final long serialVersionUID = -492235614434428490L;

    private static final String BUTTON_LABEL_OPEN_PDF = "action.openTaxPDF";
    /**
     * Each of these keys names both the label and the integer field of one form row built by
     * addFormRow.
     */
    private static final String FINAL_TAXABLE_INCOME = "FinalTaxableIncome";
    private static final String FINAL_TAXABLE_ASSETS = "FinalTaxableAssets";
    private static final String FINAL_INCOME_FEDERAL_TAX = "FinalIncomeFederalTax";
    private static final String X_REQUIRED_ID = "X_REQUIRED_RECEIPT";

    // /////////////////////////////////////////////////////////////////////////
    // constructors
    // /////////////////////////////////////////////////////////////////////////
    public AttachmentsReceiptView() {
        this.setViewContent(createContent());
    }

    // /////////////////////////////////////////////////////////////////////////
    // private methods
    // /////////////////////////////////////////////////////////////////////////
    private final Component createContent() {
        // get base container
        FlexBoxLayout content = createNoTableContentLayout();

        // add nav info
        IFHtmlKeyText navInfoText = new IFHtmlKeyText(X_REQUIRED_ID);
        content.add(navInfoText);

        // header
        IFHtmlKeyText info = new IFHtmlKeyText("attachment.receipt.header");
        content.add(info);

        // add description
        IFHtmlKeyText desc = new IFHtmlKeyText("attachment.receipt.intro");
        content.add(desc);
        // add form
        FormLayout form = getFormLayout();
        content.add(form);

        content.add(new IFHtmlKeyText("attachment.receipt.print.text"));

        // print button
        IFKeyButton receiptButton = new IFKeyButton(BUTTON_LABEL_OPEN_PDF);
        receiptButton.setIcon(VaadinIcon.PRINT.create());
        receiptButton.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
        receiptButton.addClickListener(event -> {
            this.openReceipt();
        });
        content.add(receiptButton);

        return content;
    }

    private FormLayout getFormLayout() {
        FormLayout formlayout = new FormLayout();
        // With five columns from 20em, each section heading spans all 5, and each figure row is a
        // 4-column label plus a 1-column field; below 20em everything stacks in one column.
        formlayout.setResponsiveSteps(
                new FormLayout.ResponsiveStep("0em", 1), 
                new FormLayout.ResponsiveStep("20em", 5));
        formlayout.add(new IFHtmlKeyText( "attachment.final.netprofit"), 5);
        addFormRow(formlayout, FINAL_TAXABLE_INCOME);
        addFormRow(formlayout, FINAL_INCOME_FEDERAL_TAX);
        formlayout.add(new IFHtmlKeyText( "attachment.final.equity"), 5);
        addFormRow(formlayout, FINAL_TAXABLE_ASSETS);
        return formlayout;
    }

    private void addFormRow(FormLayout formlayout, String key) {
        formlayout.add(new IFHtmlEntityLabel(key), 4);
        // The field takes the same key as its label; the second argument is false for every row.
        formlayout.add(new IFIntegerField(key, false));
    }

    /**
     * Opens the last stored receipt as PDF or image
     */
    private void openReceipt() {
        try {
            // An empty Optional means no receipt is stored, which leads to the error notification
            // below.
            var optionalReceipt = Services.getInstance().getLastReceipt();
            if (optionalReceipt.isPresent()) {
                String finalName = null;
                var product = Services.getInstance().getCurrentProduct();
                // With a current product the name is prefix + product name + ".pdf", for example
                // prefix "receipt-" and name "decl" give "receipt-decl.pdf"; without a product the
                // tax.period build property replaces the name. The suffix is ".pdf" even when the
                // receipt is an image.
                if (product.isPresent()) {
                    finalName = String.format("%s%s.pdf",
                            this.getTranslation("filename.prefix.receipt"),
                            product.get().getMetadata().getName());
                } else {
                    finalName = String.format("%s%s.pdf",
                            this.getTranslation("filename.prefix.receipt"),
                            BuildInfo.getProperty("tax.period"));
                }
                var receiptContent = optionalReceipt.get().getValue().getContent();
                // The supplier creates a fresh stream over the receipt bytes on each request.
                var stream = new StreamResource(finalName, 
                        () -> new ByteArrayInputStream(receiptContent));
                // The left side of the stored pair carries the metadata with the mime type. Only a
                // PDF type, compared ignoring case, opens the PDF viewer; any other type goes to
                // the image viewer, with the file name as alt text.
                if (com.calbetra.services.C.FileType.PDF.getMimeType()
                        .equalsIgnoreCase(optionalReceipt.get().getLeft().getMimeType())) {
                    new IFPdfViewer(stream, finalName).open();
                } else {
                    var image = new IFImageViewer(stream);
                    image.setImgAltText(finalName);
                    image.open();
                }

            } else {
                Notification notification = new Notification(
                        this.getTranslation("submission.view.receipt.error"),
                        3000, Notification.Position.TOP_CENTER);
                notification.setThemeName(NotificationVariant.LUMO_ERROR.getVariantName());
                notification.open();
            }

        } catch (Exception e) {
            // Any failure while looking up, naming or showing the receipt is logged and shown with
            // the same error notification as the no-receipt case.
            this.getLogger().log(Level.SEVERE,
                    String.format("%s#openReceipt: failed to open last receipt", this.getClass().getSimpleName()), e);
            Notification notification = new Notification(
                    this.getTranslation("submission.view.receipt.error"),
                    3000, Notification.Position.TOP_CENTER);
            notification.setThemeName(NotificationVariant.LUMO_ERROR.getVariantName());
            notification.open();
        }
    }

}
