/*
 * Builds a wizard page of single-value inputs as three stacked five-column forms, each opened by a
 * title text spanning the full width. Every row puts a numbered label across four columns and one
 * integer field in the fifth, so all rows line up. The constructor adds the three forms to the
 * content layout once, in order.
 */
package com.calbetra.lujp.ui.views.wizard.profit;

import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.components.NumberedEntityLabel;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.formlayout.FormLayout.ResponsiveStep;
import com.vaadin.flow.router.Route;

/**
 * Reached at the "profit.collective" route and rendered inside MainLayout.
 */
@Route(value = "profit.collective", layout = MainLayout.class)
public class CollectiveView extends SplitViewFrameWizard {
	private static final long serialVersionUID = 547988632926096966L;

	public CollectiveView() {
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
		// Below 20em the label stacks above its field in one column; from 20em the label's span of
		// four plus the field fill each row.
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em",  1),
        		new ResponsiveStep("20em", 5)
        		);
		// Spanning all five columns gives the title a row of its own.
		formLayout.add(new IFHtmlKeyText("profit.collective.title"), 5);

		addFormRow(formLayout, "F0182_1BET");
		return formLayout;
	}

	private FormLayout getForm2Layout() {
		// five columns: label spans 4, then the value
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em",  1),
        		new ResponsiveStep("20em", 5)
        		);
		formLayout.add(new IFHtmlKeyText("profit.collective.subtitle1"), 5);

		addFormRow(formLayout, "F0182_2BBET");
		addFormRow(formLayout, "F0182_2CBET");
		addFormRow(formLayout, "F0182_2DBET1");
		addFormRow(formLayout, "F0182_2EBET");
		// Only this row is set apart vertically, through margins on its label.
		addFormRowWithMargin(formLayout, "F0182_2GBET1");
		addFormRow(formLayout, "F0182_2GBET2");
		addFormRow(formLayout, "F0182_2HBET");
		addFormRow(formLayout, "F0182_5BET");

		return formLayout;
	}

	private FormLayout getForm3Layout() {
		// five columns: label spans 4, then the value
		final FormLayout formLayout = new FormLayout();
		formLayout.setResponsiveSteps(
				new ResponsiveStep("0em",  1),
        		new ResponsiveStep("20em", 5)
        		);
		formLayout.add(new IFHtmlKeyText("profit.collective.subtitle2"), 5);

		addFormRow(formLayout, "F0182_6ABETL");
		addFormRow(formLayout, "F0182_6BBETL");
		addFormRow(formLayout, "F0182_6CBETL1a");

		formLayout.add(new IFHtmlKeyText("profit.collective.subtitle3"), 5);

		addFormRow(formLayout, "F0182_7ABETL");
		addFormRow(formLayout, "F0182_7BBETL");
		addFormRow(formLayout, "F0182_7DBETL");
		addFormRow(formLayout, "F0182_8BET");
		addFormRow(formLayout, "F0182_81BET_NETTO");

		return formLayout;
	}

	/**
	 * The label key is fieldName + ".keyNr", so "F0182_1BET" gives "F0182_1BET.keyNr". The label
	 * (four columns) and the field (one column) make five, so each call fills exactly one row.
	 */
	private void addFormRow(FormLayout formLayout, String fieldName) {
		formLayout.add(new NumberedEntityLabel(fieldName + ".keyNr", fieldName), 4);

		formLayout.add(new IFIntegerField(fieldName, false));
	}

	/**
	 * Same row as addFormRow, except that small margins above and below the label separate it from
	 * neighbouring rows.
	 */
	private void addFormRowWithMargin(FormLayout formLayout, String fieldName) {
		final NumberedEntityLabel label = new NumberedEntityLabel(fieldName + ".keyNr", fieldName);
		label.getStyle().set("margin-top", "var(--lumo-size-s)");
		label.getStyle().set("margin-bottom", "var(--lumo-size-s)");
		formLayout.add(label, 4);

		formLayout.add(new IFIntegerField(fieldName, false));
	}
}
