/*
 * Builds the wizard page routed at "quickDeclaration". The constructor hands the result of
 * createContent to setViewContent, which adds a key-text notice and then two form layouts to the
 * content layout from SplitViewFrameWizard. Both forms use a 5-column grid from 20em up and a
 * single column below that. Most rows come from addFormRow, which pairs a 4-column numbered label
 * with a 1-column integer field, while the heading and exchange-rate rows are built directly.
 * Fields are identified only by entity id strings, and the view holds no state.
 */
package com.calbetra.lujp.ui.views.wizard.fastinput;

import com.calbetra.component.combobox.IFComboBox;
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

/**
 * This view contains the Quick Declaration wizard.
 */
@Route(value = "quickDeclaration", layout = MainLayout.class)
public class QuickDeclarationView extends SplitViewFrameWizard {

	private static final long serialVersionUID = 6735490254793390564L;

	public QuickDeclarationView() {
		setViewContent(createContent());
	}

	private final Component createContent() {
	
		final FlexBoxLayout content = super.createNoTableContentLayout();
		content.add(new IFHtmlKeyText("X_REQUIRED_QUICKDECLARATION"));

		// First form
		content.add(getFormLayout());

		// Second form
		content.add(getForm2Layout());

		return content;
	}

	private FormLayout getFormLayout() {
		FormLayout formLayout = new FormLayout();

		// With these two steps, a width below 20em gives one column, so components stack one per
		// line. From 20em up there are five columns, and the colspans below add up to 5 per row.
		formLayout.setResponsiveSteps(
				// Use 1 column as default
				new FormLayout.ResponsiveStep("0em", 1),
				// Use 5 columns for >= 20em
				new FormLayout.ResponsiveStep("20em", 5));

		// The first row is a 4-column right-aligned label plus a 1-column combo box, which makes 4
		// + 1 = 5.
		formLayout.add(createLabelAlignedEnd("F0152_101_SER"), 4);
		formLayout.add(new IFComboBox<String>("F0152_101_SER", false));
		// The heading spans 2 columns, and the exchange-rate label (2) and float field (1)
		// complete the row: 2 + 2 + 1 = 5.
		formLayout.add(new IFHtmlKeyText("quickDeclaration.topPanel.header"), 2);

		formLayout.add(createLabelAlignedEnd("exchangeRateProfit"), 2);
		formLayout.add(new IFFloatField("exchangeRateProfit", false));
		addFormRow(formLayout, "F0152_S100");
		addFormRow(formLayout, "F0152_S701");
		addFormRow(formLayout, "F0162_SENDEVER");
		addFormRow(formLayout, "F0162_SBEGVER");
		addFormRow(formLayout, "F0162_SVERDIFF");
		addFormRow(formLayout, "F0172_VermZuAbnahme");

		// Spanning all 5 columns puts this heading on its own row, splitting the form into
		// sections.
		formLayout.add(new IFHtmlKeyText("quickDeclaration.middlePanel.header"), 5);

		addFormRow(formLayout, "F0153_1201");
		addFormRow(formLayout, "F0153_1202");
		addFormRow(formLayout, "F0153_1204");
		addFormRow(formLayout, "F0153_1206");
		addFormRow(formLayout, "F0153_1207");
		addFormRow(formLayout, "F0153_1214");

		return formLayout;
	}

	private FormLayout getForm2Layout() {
		FormLayout formLayout = new FormLayout();

		formLayout.setResponsiveSteps(
				// Use 1 column as default
				new FormLayout.ResponsiveStep("0em", 1),
				// Use 5 columns for >= 20em
				new FormLayout.ResponsiveStep("20em", 5));
		// The top margin separates this form from the first one, since the two are stacked in the
		// same content layout.
		formLayout.getStyle().set("margin-top", "var(--lumo-size-m)");

		// As in the first form, the 2-column heading shares its row with a 2-column exchange-rate
		// label and a 1-column field.
		formLayout.add(new IFHtmlKeyText("quickDeclaration.bottomPanel.header"), 2);

		formLayout.add(createLabelAlignedEnd("exchangeRateEquity"), 2);
		formLayout.add(new IFFloatField("exchangeRateEquity", false));

		addFormRow(formLayout, "F0153_S1300");
		addFormRow(formLayout, "F0153_S1301");
		addFormRow(formLayout, "F0153_S1401");
		addFormRow(formLayout, "F0153_S1404");
		addFormRow(formLayout, "F0153_S1407");
		addFormRow(formLayout, "F0153_S2000");
		addFormRow(formLayout, "F0153_S2001");
		// EDV4810 is the same entity id used for the first integer field in the equity view.
		addFormRow(formLayout, "EDV4810");

		return formLayout;
	}

	/**
	 * The full-width row with end justification pushes the entity label to the right edge of its
	 * 4-column cell, next to the field that follows. Centering it vertically lines it up with the
	 * field's height.
	 */
	private HorizontalLayout createLabelAlignedEnd(String entityId) {
		HorizontalLayout label = new HorizontalLayout();
		label.setWidthFull();
		label.setMargin(false);
		label.setPadding(false);
		label.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
		label.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		label.add(new IFEntityLabel(entityId));
		return label;
	}
	/**
	 * Adds a numbered label spanning four columns and an integer field to the
	 * given form layout.
	 * 
	 * @param formLayout to add the label and field to
	 * @param entityId   to identify the label/field
	 */
	private void addFormRow(FormLayout formLayout, String entityId) {
		// Numbered label
		formLayout.add(new NumberedEntityLabel(entityId + ".keyNr", entityId), 4);
		// Field
		formLayout.add(new IFIntegerField(entityId, false));
	}
}
