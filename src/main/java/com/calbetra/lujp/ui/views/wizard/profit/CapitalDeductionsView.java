/*
 * Builds a wizard page of deduction inputs as two stacked five-column forms, where each labelled
 * row carries a cantonal amount and, where one exists, a federal amount under the matching column
 * headers. The constructor assembles everything once through createContent, which adds an intro
 * text and then the two forms to the content layout. Every data row comes from one of three row
 * helpers, and each helper fills exactly five columns so rows stay aligned. A null federal field
 * name leaves that cell empty instead of shifting the grid.
 */
package com.calbetra.lujp.ui.views.wizard.profit;

import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFFloatField;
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

/**
 * Reached at the "deductions" route and rendered inside MainLayout.
 */
@Route(value = "deductions", layout = MainLayout.class)
public class CapitalDeductionsView extends SplitViewFrameWizard {
	private static final long serialVersionUID = 500071543721935808L;

	public CapitalDeductionsView() {
		setViewContent(createContent());
	}

	private final Component createContent() {
		// Components appear in the order they are added: intro text, then the header form, then
		// the main form.
		final FlexBoxLayout content = createNoTableContentLayout();

		content.add(new IFHtmlKeyText("X_REQUIRED_DEDUCTION"));

		content.add(getFormLayout());

		content.add(getForm2Layout());

		return content;
	}
	
	private FormLayout getFormLayout() {
		// five columns: label spans 3, then cantonal and federal values
		final FormLayout formLayout = new FormLayout();
		// Below 20em the form collapses to a single column, so every label and field stacks
		// vertically and the column spans below are ignored; from 20em on, the five-column grid
		// applies.
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em",  1),
        		new ResponsiveStep("20em", 5)
        		);
		
		// column headers
		formLayout.add(new Span(), 3);
		formLayout.add(new IFHtmlKeyText("deductions.label.cantonal"));
		formLayout.add(new IFHtmlKeyText("deductions.label.federal"));

		// The header takes columns one to three, and the two entity labels fill columns four and
		// five, completing the row.
		formLayout.add(new IFHtmlKeyText("deductions.topPanel.header"), 3);

		formLayout.add(new IFEntityLabel("F0152_101"));
		formLayout.add(new IFEntityLabel("F0152_101"));

		addFormRow(formLayout, "F0152_S300", "F0152_S300bund");

		return formLayout;
	}

	private FormLayout getForm2Layout() {
		// five columns: label spans 3, then cantonal and federal values
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em",  1),
        		new ResponsiveStep("20em", 5)
        		);
		// Adds vertical space so this form is visibly separated from the header form above it.
		formLayout.getStyle().set("margin-top", "var(--lumo-size-m)");

		// 1
		formLayout.add(new IFHtmlKeyText("deductions.middlePanel.header"), 5);
		formLayout.add(new IFHtmlKeyText("deductions.label1"), 5);

		addFormRow(formLayout, "F0152_S411",    "F0152_S411bund");
		addFormRow(formLayout, "F0152_S412",    "F0152_S412bund");
		addFormRow(formLayout, "F0152_S413",    "F0152_S413bund");

		formLayout.add(new IFHtmlKeyText("deductions.undeductedExpenses"), 5);

		// These rows take a user-entered description next to the cantonal and federal amounts.
		addFormRow2(formLayout, "edv3551Beschreibung", "edv3551", "edv3551bund");
		addFormRow2(formLayout, "edv3552Beschreibung", "edv3552", "edv3552bund");
		addFormRow2(formLayout, "edv3553Beschreibung", "edv3553", "edv3553bund");
		addFormRow2(formLayout, "edv3554Beschreibung", "edv3554", "edv3554bund");
		addFormRow2(formLayout, "edv3555Beschreibung", "edv3555", "edv3555bund");

		// 2
		formLayout.add(new IFHtmlKeyText("deductions.label2"), 5);

		addFormRow(formLayout, "F0152_S421",  "F0152_S421bund");
		addFormRow(formLayout, "F0152_S422",  "F0152_S422bund");
		// With no federal field, only the cantonal amount is entered, and a placeholder keeps the
		// federal column empty.
		addFormRow(formLayout, "F0152_S423",  null);

		formLayout.add(new IFHtmlKeyText("deductions.nontaxableRevenue"), 5);

		addFormRow2(formLayout, "edv3741Beschreibung", "edv3741", "edv3741bund");
		addFormRow2(formLayout, "edv3742Beschreibung", "edv3742", "edv3742bund");
		addFormRow2(formLayout, "edv3743Beschreibung", "edv3743", "edv3743bund");
		addFormRow2(formLayout, "edv3744Beschreibung", "edv3744", "edv3744bund");
		addFormRow2(formLayout, "edv3745Beschreibung", "edv3745", "edv3745bund");

		// 3
		addFormRow(formLayout, "deductionDissolutionOfHiddenReserves",        "federalDeductionDissolutionOfHiddenReserves");
		addFormRow(formLayout, "deductionPatents",                            null);
		addFormRow(formLayout, "deductionDissolutionOfHiddenReservesOld",     null);
		addFormRow(formLayout, "deductionDissolutionOfHiddenReservesSpecialParagraph",  null);

		// 3 continued
		addFormRow(formLayout, "F0152_S500",     "F0152_S500bund");
		addFormRow(formLayout, "F0152_S600",     "F0152_S600bund");

		// 4
		addFormRow(formLayout, "F0152_S700",     "F0152_S700bund");
		addFormRow(formLayout, "F0152_S701",     "F0152_S701bund");

		// 4 continued
		addFormRow(formLayout, "edv4215",              null);
		addFormRow(formLayout, "edv4216",              null);

		addFormRow(formLayout, "F0152_S4220",          null);

		// 5
		addFormRow(formLayout, "F0152_S1000",          null);

		// 6
		addFormRow3(formLayout, "F0152_S1100",          "F0152_S1100bund");

		return formLayout;
	}

	/**
	 * Fills one row as 3+1+1 columns: a numbered label with key fieldName + ".keyNr" (for example
	 * "F0152_S411" gives "F0152_S411.keyNr"), the cantonal integer field, and then either the
	 * federal integer field or an empty Span. The Span is required, because without it the next
	 * row's label would start in column five and every later row would be shifted.
	 */
	private void addFormRow(FormLayout formLayout, String fieldName, String bundFieldName) {
		formLayout.add(new NumberedEntityLabel(fieldName + ".keyNr", fieldName), 3);

		formLayout.add(new IFIntegerField(fieldName, false));

		if (bundFieldName != null) {
			formLayout.add(new IFIntegerField(bundFieldName, false));
		} else {
			formLayout.add(new Span());
		}
	}

	/**
	 * Same 3+1+1 layout, but the label is an editable text field bound to descriptionFieldName and
	 * numbered with the amount field's key, for example "edv3551.keyNr" paired with
	 * "edv3551Beschreibung".
	 */
	private void addFormRow2(FormLayout formLayout, String descriptionFieldName, String amountFieldName, String bundFieldName) {
		formLayout.add(new NumberedTextField(amountFieldName + ".keyNr", descriptionFieldName), 3);

		formLayout.add(new IFIntegerField(amountFieldName, false));

		if (bundFieldName != null) {
			formLayout.add(new IFIntegerField(bundFieldName, false));
		} else {
			formLayout.add(new Span());
		}
	}

	/**
	 * Same layout and null handling as addFormRow, but both value cells are float fields instead
	 * of integer fields.
	 */
	private void addFormRow3(FormLayout formLayout, String fieldName, String bundFieldName) {
		formLayout.add(new NumberedEntityLabel(fieldName + ".keyNr", fieldName), 3);

		formLayout.add(new IFFloatField(fieldName, false));

		if (bundFieldName != null) {
			formLayout.add(new IFFloatField(bundFieldName, false));
		} else {
			formLayout.add(new Span());
		}
	}
}
