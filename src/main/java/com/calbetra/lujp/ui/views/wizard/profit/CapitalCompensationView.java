/*
 * Shows the capital compensation step at route compensation as five stacked forms, each holding
 * rows with one cantonal and one federal integer field. Every form uses a five-column grid in
 * which a row is a label spanning three columns, followed by the cantonal field and then the
 * federal field, so the two amount columns line up from form to form. Rows built by addFormRow
 * have a fixed numbered label, and rows from addFormRow2 have an editable description. Only the
 * first form carries the column headings, and the later forms are set apart by a top margin.
 */
package com.calbetra.lujp.ui.views.wizard.profit;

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
import com.vaadin.flow.component.formlayout.FormLayout.ResponsiveStep;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.router.Route;

@Route(value = "compensation", layout = MainLayout.class)
public class CapitalCompensationView extends SplitViewFrameWizard
{

	private static final long serialVersionUID = -2290738808409844415L;

	public CapitalCompensationView()
	{
		setViewContent(createContent());
	}
	
	private final Component createContent()
	{
		FlexBoxLayout layout = createNoTableContentLayout();
		layout.add(getFormLayout());
		layout.add(getForm2Layout());
		layout.add(getForm3Layout());
		layout.add(getForm4Layout());
		layout.add(getForm5Layout());
		
		return layout;
	}
	
	private FormLayout getFormLayout()
	{
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 5));

		// header
		formLayout.add(new Span(), 3);
		// An empty span over the first three columns pushes these two headings above the cantonal
		// and federal field columns.
		formLayout.add(new IFHtmlKeyText("compensation.label.cantonal"));
		formLayout.add(new IFHtmlKeyText("compensation.label.federal"));

		// The panel header spans three columns and the two labels after it fill columns four and
		// five, completing the row: 3+1+1 = 5.
		formLayout.add(new IFHtmlKeyText("compensation.topPanel.header"), 3);
		
		formLayout.add(new IFEntityLabel("F0152_101"));
		formLayout.add(new IFEntityLabel("F0152_101"));
		
		addFormRow(formLayout, "F0152_S100", "F0152_S100bund");
		
		return formLayout;
	}
	
	private FormLayout getForm2Layout()
	{
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 5));
		// The Lumo size token spaces this form from the one above; the first form has no such
		// margin.
		formLayout.getStyle().set("margin-top", "var(--lumo-size-m)");

		// header
		formLayout.add(new IFHtmlKeyText("compensation.middlePanel.header"), 5);
		formLayout.add(new IFHtmlKeyText("compensation.label1"), 5);
		
		addFormRow(formLayout, "F0152_S211", "F0152_S211bund");
		addFormRow(formLayout, "F0152_S212", "F0152_S212bund");
		addFormRow(formLayout, "F0152_S213", "F0152_S213bund");
		addFormRow(formLayout, "F0152_S214", "F0152_S214bund");
		addFormRow(formLayout, "F0152_S215", "F0152_S215bund");
		addFormRow(formLayout, "F0152_S216", "F0152_S216bund");
		addFormRow(formLayout, "F0152_S217", "F0152_S217bund");
		
		return formLayout;
	}
	
	private FormLayout getForm3Layout()
	{
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 5));
		formLayout.getStyle().set("margin-top", "var(--lumo-size-m)");

		// header
		formLayout.add(new IFHtmlKeyText("compensation.nondeductibleExpenses"), 5);
		
		// Description rows: the label text is editable and bound to edv3191Beschreibung, beside
		// its cantonal and federal amounts.
		addFormRow2(formLayout, "edv3191Beschreibung", "edv3191", "edv3191bund");
		addFormRow2(formLayout, "edv3192Beschreibung", "edv3192", "edv3192bund");
		addFormRow2(formLayout, "edv3193Beschreibung", "edv3193", "edv3193bund");
		addFormRow2(formLayout, "edv3194Beschreibung", "edv3194", "edv3194bund");
		addFormRow2(formLayout, "edv3195Beschreibung", "edv3195", "edv3195bund");
		
		return formLayout;
	}
	
	private FormLayout getForm4Layout()
	{
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 5));
		formLayout.getStyle().set("margin-top", "var(--lumo-size-m)");

		// header
		formLayout.add(new IFHtmlKeyText("compensation.label2"), 5);

		addFormRow(formLayout, "F0152_S221", "F0152_S221bund");
		addFormRow(formLayout, "F0152_S222", "F0152_S222bund");
		addFormRow(formLayout, "F0152_S223", "F0152_S223bund");
		addFormRow(formLayout, "F0152_S224", "F0152_S224bund");
		
		return formLayout;
	}
	
	private FormLayout getForm5Layout()
	{
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 5));
		formLayout.getStyle().set("margin-top", "var(--lumo-size-m)");

		// header
		formLayout.add(new IFHtmlKeyText("compensation.noncreditedTaxableRevenue"), 5);
		addFormRow2(formLayout, "edv3351Beschreibung", "edv3351", "edv3351bund");
		addFormRow2(formLayout, "edv3352Beschreibung", "edv3352", "edv3352bund");
		addFormRow2(formLayout, "edv3353Beschreibung", "edv3353", "edv3353bund");
		addFormRow2(formLayout, "edv3354Beschreibung", "edv3354", "edv3354bund");
		addFormRow2(formLayout, "edv3355Beschreibung", "edv3355", "edv3355bund");
		// A fixed closing row after the five description rows, placed last in the final form.
		addFormRow(formLayout, "F0152_S300", "F0152_S300bund");
		
		return formLayout;
	}

	/**
	 * Spans of 3+1+1 fill exactly one five-column row, so each call starts and ends its own line.
	 * For example, F0152_S211 gives the label key F0152_S211.keyNr with fields F0152_S211 and
	 * F0152_S211bund. A different span would let rows wrap into each other.
	 */
	private void addFormRow(FormLayout formLayout, String cantonalField, String federalField)
	{
		formLayout.add(new NumberedEntityLabel(cantonalField + ".keyNr", cantonalField), 3);
		formLayout.add(new IFIntegerField(cantonalField, false));
		formLayout.add(new IFIntegerField(federalField, false));
	}

	/**
	 * The label key derives from the cantonal field, so edv3351 gives edv3351.keyNr, while the
	 * typed description is bound to the description field; the column layout matches addFormRow.
	 */
	private void addFormRow2(FormLayout formLayout, String description, String cantonalField, String federalField)
	{
		formLayout.add(new NumberedTextField(cantonalField + ".keyNr", description), 3);
		formLayout.add(new IFIntegerField(cantonalField, false));
		formLayout.add(new IFIntegerField(federalField, false));
	}

}
