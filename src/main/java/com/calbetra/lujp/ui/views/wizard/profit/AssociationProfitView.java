/*
 * Shows the association profit step at route profit.association as two stacked forms of integer
 * amount fields. The first form lists fixed items, each a numbered label plus one field. The
 * second starts with five rows whose label is an editable description paired with an amount, then
 * five more fixed rows. Every row takes the full width of a five-column grid, with the label in
 * four columns and the field in one.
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

@Route(value = "profit.association", layout = MainLayout.class)
public class AssociationProfitView extends SplitViewFrameWizard
{

	private static final long serialVersionUID = 3679131080119996985L;

	public AssociationProfitView()
	{
		setViewContent(createContent());
	}
	
	private final Component createContent()
	{
		FlexBoxLayout layout = createNoTableContentLayout();
		layout.add(getFormLayout());
		layout.add(getForm2Layout());
		
		return layout;
	}
	
	private FormLayout getFormLayout()
	{
		final FormLayout formLayout = new FormLayout();
		// Below 20em the form has one column and every item takes its own line; from 20em there
		// are five columns, so the header with span 5 fills a whole row.
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 5));

		formLayout.add(new IFHtmlKeyText("profit.association.title"), 5);
		addFormRow(formLayout, "F0162_SENDEVER");
		addFormRow(formLayout, "F0162_SBEGVER");
		addFormRow(formLayout, "F0162_SVERDIFF");
		addFormRow(formLayout, "F0162_SSPENDMIT");
		addFormRow(formLayout, "F0162_MITGLBEITR");
		addFormRow(formLayout, "F0162_AUSGABEN");
		addFormRow(formLayout, "F0162_SALDO");
		
		return formLayout;
	}
	
	private FormLayout getForm2Layout()
	{
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 5));

		formLayout.add(new IFHtmlKeyText("profit.association.bills"), 5);
		addFormRow2(formLayout, "F0162_2241_Text", "F0162_2241_Betrag");
		addFormRow2(formLayout, "F0162_2242_Text", "F0162_2242_Betrag");
		addFormRow2(formLayout, "F0162_2243_Text", "F0162_2243_Betrag");
		addFormRow2(formLayout, "F0162_2244_Text", "F0162_2244_Betrag");
		addFormRow2(formLayout, "F0162_2245_Text", "F0162_2245_Betrag");
		
		addFormRow(formLayout, "F0162_SBERREINMIT");
		addFormRow(formLayout, "F0162_SVORVERL");
		addFormRow(formLayout, "F0162_SGERGEW");
		addFormRow(formLayout, "F0162_ImKantonLU");
		addFormRow(formLayout, "F0162_NichtImKantonLU");
		
		return formLayout;
	}
	
	/**
	 * The label key is the field name plus .keyNr, so F0162_SALDO gives F0162_SALDO.keyNr; spans
	 * of 4+1 fill exactly one five-column row.
	 */
	private void addFormRow(FormLayout formLayout, String field)
	{
		formLayout.add(new NumberedEntityLabel(field + ".keyNr", field), 4);
		formLayout.add(new IFIntegerField(field, false));
	}

	/**
	 * The label key comes from the amount field, such as F0162_2241_Betrag.keyNr, while the
	 * editable text is bound to F0162_2241_Text.
	 */
	private void addFormRow2(FormLayout formLayout, String textField, String amountField)
	{
		formLayout.add(new NumberedTextField(amountField + ".keyNr", textField), 4);
		formLayout.add(new IFIntegerField(amountField, false));
	}


}
