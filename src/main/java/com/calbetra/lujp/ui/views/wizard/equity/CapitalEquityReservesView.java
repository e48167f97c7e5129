/*
 * Builds the capital reserve form page, routed at "capitalReserveData" inside MainLayout, as a key
 * text above a five-column form from getFormLayout. Each entry is a numbered label spanning four
 * columns beside a one-column integer field. One of three helpers adds each entry; they differ
 * only in where the label text comes from and whether the field shows a minus prefix. Most section
 * titles span five columns so they take a row of their own, and rows appear in call order.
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
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.router.Route;

@Route(value = "capitalReserveData", layout = MainLayout.class)
public class CapitalEquityReservesView extends SplitViewFrameWizard {
	
	
	private static final long serialVersionUID = -5421472570310559519L;
	
	public CapitalEquityReservesView() {
		setViewContent(createContent());
	}
	
	private final Component createContent() {
		final FlexBoxLayout content = createNoTableContentLayout();
		content.add(new IFHtmlKeyText("X_REQUIRED_RESERVE"));
		content.add(getFormLayout());
		return content;
	}
	
    private FormLayout getFormLayout() {
        final FormLayout formLayout = new FormLayout();
        // From 20em the 4+1 spans put a label and its field on one row. Below 20em every component
        // gets its own row, because spans are capped at the single column.
        formLayout.setResponsiveSteps(
                // Use one column by default
                new FormLayout.ResponsiveStep("0em", 1),
		        // Use five columns, if the layout's width exceeds 20em
                new FormLayout.ResponsiveStep("20em", 5));
        
        // The empty four-column Span leaves only column five for the cantonal heading, which
        // places it over the field column.
        formLayout.add(new Span(), 4);
        formLayout.add(new IFHtmlKeyText("capitalReserveData.label.cantonal"));

        // The title (span 4) and the F0152_101 label (span 1) together fill one five-column row.
        formLayout.add(new IFHtmlKeyText("capitalreserve.title"), 4);
        formLayout.add(new IFEntityLabel("F0152_101"));

        addFormRow(formLayout, "F0153_S1300");

        formLayout.add(new IFHtmlKeyText("F0153_S1301.title"), 5);
        addFormRow(formLayout, "F0153_S1301");
        addFormRow(formLayout, "F0153_S1302");
        
        formLayout.add(new IFHtmlKeyText("F0153_S1401.title"), 5);
        addFormRow(formLayout, "F0153_S1401");
        addFormRow(formLayout, "F0153_S1402");
        addFormRow(formLayout, "F0153_S1403");

        formLayout.add(new IFHtmlKeyText("F0153_S1404.title"), 5);
        addFormRow(formLayout, "F0153_S1404");
        addFormRow(formLayout, "F0153_S1407");
        addFormRow2(formLayout, "F0153_S1409A", "F0153_S1409");
        addFormRow3(formLayout, "F0153_S6299");
        
        formLayout.add(new IFHtmlKeyText("F0153_S1501.title"), 5);
        addFormRow2(formLayout, "F0153_BS1501A", "F0153_S1501");
        addFormRow2(formLayout, "F0153_BS1502A", "F0153_S1502");
        addFormRow2(formLayout, "edv6330Description", "edv6330");
        addFormRow2(formLayout, "edv6340Description", "edv6340");
        addFormRow2(formLayout, "edv6350Description", "edv6350");
        addFormRow3(formLayout, "F0153_S1504");
        
        addFormRow(formLayout, "F0153_S1700");

        addFormRow(formLayout, "edv6710");
        addFormRow(formLayout, "edv6720");
        
        addFormRow(formLayout, "F0153_S2000");
        addFormRow(formLayout, "F0153_S2001");
        
        addFormRow(formLayout, "edv6915");
        addFormRow(formLayout, "edv6916");
        
        addFormRow(formLayout, "F0153_S6920");

        addFormRow(formLayout, "F0153_S2100");

        return formLayout;
    }

    /**
     * For "F0153_S1300" this yields a label keyed "F0153_S1300.keyNr" and "F0153_S1300", plus an
     * integer field with id "F0153_S1300".
     */
    private void addFormRow(FormLayout formLayout, String idNumberedLabel) {
        formLayout.add(new NumberedEntityLabel(idNumberedLabel + ".keyNr", idNumberedLabel), 4);
        formLayout.add(new IFIntegerField(idNumberedLabel, false));
    }

    /**
     * The number key comes from idInput, not from the label id. For ("edv6330Description",
     * "edv6330") the row gets number key "edv6330.keyNr", an editable text field
     * "edv6330Description" and an integer field "edv6330".
     */
    private void addFormRow2(FormLayout formLayout, String idNumberedLabel, String idInput) {
        formLayout.add(new NumberedTextField(idInput + ".keyNr", idNumberedLabel), 4);
        formLayout.add(new IFIntegerField(idInput, false));
    }

    /**
     * Works like addFormRow, except that the field carries the "generic.minus" key text as its
     * prefix component.
     */
    private void addFormRow3(FormLayout formLayout, String idNumberedLabel) {
        formLayout.add(new NumberedEntityLabel(idNumberedLabel + ".keyNr", idNumberedLabel), 4);
        IFIntegerField input = new IFIntegerField(idNumberedLabel, false);
        input.setPrefixComponent(new IFHtmlKeyText("generic.minus"));
        formLayout.add(input);
    }
}
