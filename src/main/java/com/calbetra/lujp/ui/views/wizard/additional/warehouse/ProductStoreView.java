/*
 * Builds the Vaadin page at route productStore inside MainLayout; the constructor passes the tree
 * from createContent to the wizard frame's setViewContent. The page stacks a required-notice text,
 * a right-aligned currency label panel and a form. The form pairs a numbered label with a number
 * field on each row: three integer rows, then one float row.
 */
package com.calbetra.lujp.ui.views.wizard.additional.warehouse;

import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFFloatField;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.components.NumberedEntityLabel;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.Route;

@Route(value = "productStore", layout = MainLayout.class)
public class ProductStoreView extends SplitViewFrameWizard {

    private static final long serialVersionUID = 4817883083374936680L;

    public ProductStoreView() {
        setViewContent(createContent());
    }

    private final Component createContent() {
        FlexBoxLayout content = createNoTableContentLayout();

        IFHtmlKeyText lable = new IFHtmlKeyText("X_REQUIRED_PRODUCTSTORE");
        content.add(lable);

        HorizontalLayout currencyLayout = createCurrencyPanel();
        content.add(currencyLayout);

        FormLayout productsStoreFormLayout = getFormLayout();
        content.add(productsStoreFormLayout);

        return content;
    }

    private HorizontalLayout createCurrencyPanel() {
        HorizontalLayout panel = new HorizontalLayout();
        panel.setWidthFull();
        panel.setMargin(false);
        panel.setPadding(false);
        // END pushes the currency label to the right edge of the full-width panel, and CENTER
        // aligns it vertically.
        panel.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        panel.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);

        IFEntityLabel currencyLabel = new IFEntityLabel("F0152_101");
        panel.add(currencyLabel);

        return panel;
    }

    private FormLayout getFormLayout() {
        FormLayout formLayout = new FormLayout();
        // Below 20em everything stacks in one column; from 20em on, five columns give each row a
        // 4:1 split, matching the label colspan of 4 and the one-column field in addFormRow and
        // addFormRow2.
        formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 1), new FormLayout.ResponsiveStep("20em", 5));

        IFHtmlKeyText header = new IFHtmlKeyText("productStore.header");
        // Colspan 5 fills the whole row, so the first label/field pair starts on a fresh line.
        formLayout.add(header, 5);

        this.addFormRow(formLayout, "F0154_2701R");
        this.addFormRow(formLayout, "F0154_2702R");
        this.addFormRow(formLayout, "F0154_2703R");
        this.addFormRow2(formLayout, "F0154_2704R");

        return formLayout;
    }

    /**
     * The label gets the key id + ".keyNr" plus the id itself, so F0154_2701R yields
     * F0154_2701R.keyNr. The integer field is created with the same id.
     */
    private void addFormRow(FormLayout formLayout, String id) {
        NumberedEntityLabel label = new NumberedEntityLabel(id + ".keyNr", id);
        formLayout.add(label, 4);

        IFIntegerField field = new IFIntegerField(id, false);
        formLayout.add(field);
    }

    /**
     * Same layout as addFormRow but with a float field; only F0154_2704R uses it.
     */
    private void addFormRow2(FormLayout formLayout, String id) {
        NumberedEntityLabel label = new NumberedEntityLabel(id + ".keyNr", id);
        formLayout.add(label, 4);

        IFFloatField field = new IFFloatField(id, false);
        formLayout.add(field);
    }

}
