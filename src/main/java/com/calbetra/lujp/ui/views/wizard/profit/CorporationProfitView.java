/*
 * Builds a wizard page of corporation profit inputs as three stacked five-column forms, each under
 * a full-width title text. Most rows pair a numbered label with one integer amount field. Rows
 * from addFormRow2 instead let the user type a free-text description beside the amount. Both
 * helpers fill exactly five columns per row, so labels and fields stay aligned, and the
 * constructor assembles all three forms once, in order.
 */
package com.calbetra.lujp.ui.views.wizard.profit;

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
import com.vaadin.flow.router.Route;

/**
 * Reached at the "profit.corporation" route and rendered inside MainLayout.
 */
@Route(value = "profit.corporation", layout = MainLayout.class)
public class CorporationProfitView extends SplitViewFrameWizard {
	private static final long serialVersionUID = 3295263164303631306L;

	public CorporationProfitView() {
		setViewContent(createContent());
	}

	private final Component createContent() {
		final FlexBoxLayout content = createNoTableContentLayout();

		content.add(getFormLayout());

		content.add(getForm2Layout());

		content.add(getForm3Layout());

		return content;
	}

	private FormLayout getFormLayout() {
		// five columns: label spans 4, then the value
		final FormLayout formLayout = new FormLayout();
		// Below 20em everything stacks in one column; from 20em the four-column label plus one
		// field make up each row.
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em",  1),
        		new ResponsiveStep("20em", 5)
        		);
		// The title spans all five columns, so it sits on its own row above the fields.
		formLayout.add(new IFHtmlKeyText("profit.corporations.title"), 5);

		addFormRow(formLayout, "F0172_VermZuAbnahme");
		return formLayout;
	}

	private FormLayout getForm2Layout() {
		// five columns: label spans 4, then the value
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em",  1),
        		new ResponsiveStep("20em", 5)
        		);
		formLayout.add(new IFHtmlKeyText("profit.corporations.detail1"), 5);

		addFormRow(formLayout, "F0172_Barauszahlung");
		addFormRow(formLayout, "F0172_Holzbezug");
		addFormRow(formLayout, "F0172_Alpnutzung");
		// These two rows take a user-written description alongside the amount, instead of a fixed
		// label.
		addFormRow2(formLayout, "F0172_SonstNutzung1Text", "F0172_SonstNutzung1");
		addFormRow2(formLayout, "F0172_SonstNutzung2Text", "F0172_SonstNutzung2");
		addFormRow(formLayout, "F0172_UnzulAbschreibungen");
		addFormRow(formLayout, "F0172_WertvermAufwend");
		
		return formLayout;
	}

	private FormLayout getForm3Layout() {
		// five columns: label spans 4, then the value
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em",  1),
        		new ResponsiveStep("20em", 5)
        		);
		formLayout.add(new IFHtmlKeyText("profit.corporations.detail2"), 5);

		// Five indexed description and amount pairs, numbered 0 to 4, each pairing "Text" and
		// "Betrag" field names with the same index.
		addFormRow2(formLayout, "F017_AufrechungenText0", "F017_AufrechungenBetrag0");
		addFormRow2(formLayout, "F017_AufrechungenText1", "F017_AufrechungenBetrag1");
		addFormRow2(formLayout, "F017_AufrechungenText2", "F017_AufrechungenBetrag2");
		addFormRow2(formLayout, "F017_AufrechungenText3", "F017_AufrechungenBetrag3");
		addFormRow2(formLayout, "F017_AufrechungenText4", "F017_AufrechungenBetrag4");
		addFormRow(formLayout, "F0172_VorVerlust");
		addFormRow(formLayout, "F0172_Vorjahresverlust");
		addFormRow(formLayout, "F0172_SteuerbarerReingewinn");
		addFormRow(formLayout, "F0172_ImKantonLU");
		addFormRow(formLayout, "F0172_NichtImKantonLU");

		return formLayout;
	}

	/**
	 * The label key is fieldName + ".keyNr", so "F0172_Holzbezug" gives "F0172_Holzbezug.keyNr".
	 * Four label columns plus the integer field fill the five-column row.
	 */
	private void addFormRow(FormLayout formLayout, String fieldName) {
		formLayout.add(new NumberedEntityLabel(fieldName + ".keyNr", fieldName), 4);

		formLayout.add(new IFIntegerField(fieldName, false));
	}

	/**
	 * The label is an editable text field bound to descriptionFieldName but numbered with the
	 * amount's key, for example "F017_AufrechungenBetrag0.keyNr" paired with
	 * "F017_AufrechungenText0". It spans four columns so the amount lands in column five.
	 */
	private void addFormRow2(FormLayout formLayout, String descriptionFieldName, String amountFieldName) {
		formLayout.add(new NumberedTextField(amountFieldName + ".keyNr", descriptionFieldName), 4);

		formLayout.add(new IFIntegerField(amountFieldName, false));
	}
}
