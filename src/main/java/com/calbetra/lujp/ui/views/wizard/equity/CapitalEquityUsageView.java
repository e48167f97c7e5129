/*
 * Builds the capital usage form page, routed at "capitalUsageData" inside MainLayout, with a
 * right-aligned currency label above a five-column form. Each row is a numbered label spanning
 * four columns plus a one-column integer field that shares the row's id. addFormRow takes the
 * label text from that id, while addFormRow2 takes it from a separate editable description field.
 * Rows show in the order listed.
 */
package com.calbetra.lujp.ui.views.wizard.equity;

import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.components.NumberedEntityLabel;
import com.calbetra.lujp.ui.layout.components.NumberedTextField;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.Route;

@Route(value = "capitalUsageData", layout =  MainLayout.class)
public class CapitalEquityUsageView extends SplitViewFrameWizard {

	
	private static final long serialVersionUID = -5421472570310559519L;
	
	public CapitalEquityUsageView() {
		setViewContent(createContent());
	}
	
	private final Component createContent() {
		final FlexBoxLayout content = createNoTableContentLayout();
		content.add(createCurrencyPanel());
		content.add(getFormLayout());
		return content;
	}
	
	/**
	 * The full-width row uses END justification, which pushes the single F0152_101 label to the
	 * right edge, vertically centred, with no margin or padding.
	 */
	private HorizontalLayout createCurrencyPanel() {
		HorizontalLayout layout = new HorizontalLayout();
		layout.setWidthFull();
		layout.setMargin(false);
		layout.setPadding(false);
		layout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);	
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);

		final IFEntityLabel currency = new IFEntityLabel("F0152_101");
		layout.add(currency);
		return layout;	
	}

    private FormLayout getFormLayout() {
        FormLayout formLayout = new FormLayout();
        formLayout.setResponsiveSteps(
                // Use one column by default
                new FormLayout.ResponsiveStep("0em", 1),
		        // Use five columns, if the layout's width exceeds 20em
                new FormLayout.ResponsiveStep("20em", 5));

        // In five-column mode, colspan 5 covers the full width, so the title sits on a row of its
        // own.
        formLayout.add(new IFHtmlKeyText("capitalusage.title"), 5);

        addFormRow(formLayout, "F0153_1201");
        addFormRow(formLayout, "F0153_1202");
        addFormRow(formLayout, "F0153_5150");
        addFormRow(formLayout, "F0153_5160");
        addFormRow(formLayout, "F0153_5170");
        addFormRow(formLayout, "F0153_1203");
        addFormRow(formLayout, "F0153_1204");
        addFormRow(formLayout, "F0153_1205");
        addFormRow(formLayout, "F0153_1206");
        addFormRow(formLayout, "F0153_1207");
        addFormRow(formLayout, "F0153_1209");
        addFormRow(formLayout, "F0153_1210");

        formLayout.add(new IFHtmlKeyText("capitalusage.otherChanges"), 5);

        // Each call pairs a description field such as "edv5371Beschreibung" with the amount field
        // "edv5371". The amount field's id also keys the number "edv5371.keyNr".
        addFormRow2(formLayout, "edv5371Beschreibung", "edv5371");
        addFormRow2(formLayout, "edv5372Beschreibung", "edv5372");
        addFormRow2(formLayout, "edv5373Beschreibung", "edv5373");
        addFormRow2(formLayout, "edv5374Beschreibung", "edv5374");
        addFormRow2(formLayout, "edv5375Beschreibung", "edv5375");

        addFormRow(formLayout, "F0153_1214");

        return formLayout;
    }

    /**
     * The label's number key is id+".keyNr", and the label text and field both use the id itself.
     * For "F0153_1201" the label and field both use "F0153_1201".
     */
    private void addFormRow(FormLayout formLayout, String idNumberedLabel) {
        formLayout.add(new NumberedEntityLabel(idNumberedLabel + ".keyNr", idNumberedLabel), 4);
        formLayout.add(new IFIntegerField(idNumberedLabel, false));
    }

    private void addFormRow2(FormLayout formLayout, String idNumberedLabel, String idInput) {
        formLayout.add(new NumberedTextField(idInput + ".keyNr", idNumberedLabel), 4);
        formLayout.add(new IFIntegerField(idInput, false));
    }

}
