/*
 * Builds the wizard page routed at "equityData". The constructor passes the result of
 * createContent to setViewContent. createContent stacks four 12-column form layouts inside the
 * width-bounded content layout taken from SplitViewFrameWizard. Each form starts with a full-width
 * heading, followed by rows that begin with a narrow numbered tab from generateNumberedLabel. Most
 * rows then add a 9-column label or text field and a 2-column integer field. Fields are addressed
 * only by entity id strings, and the view keeps no state of its own.
 */
package com.calbetra.lujp.ui.views.wizard.equity;

import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.tabs.IFEntityTab;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.router.Route;

/**
 * This view contains the Equity datapoints wizard.
 */
@Route(value = "equityData", layout = MainLayout.class)
public class EquityView extends SplitViewFrameWizard {

	private static final long serialVersionUID = -7823930882415250104L;

	public EquityView() {
		setViewContent(createContent());
	}

	private final Component createContent() {
	
		FlexBoxLayout content = super.createNoTableContentLayout();

		// Clamping the width between 40em and 70em keeps the content from shrinking below 40em or
		// stretching past 70em, however wide the window is.
		content.setMinWidth("40em");
		content.setMaxWidth("70em");

		// The order of these calls is the top-to-bottom order on the page: taxable equity,
		// properties, offsets, then other items.
		content.add(getFormLayout());
		content.add(getForm2Layout());
		content.add(getForm3Layout());
		content.add(getForm4Layout());

		return content;
	}

	private FormLayout getFormLayout() {
		FormLayout formLayout = new FormLayout();

		// A single responsive step starting at 0em gives 12 columns at every width, so each
		// colspan below is counted in twelfths.
		formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 12));

		formLayout.add(new IFHtmlKeyText("taxableEquity.title"), 12);

		// The numbered tab takes the default colspan of 1, so 1 + 9 + 2 = 12 fills exactly one
		// row.
		formLayout.add(generateNumberedLabel("EDV4810"));

		formLayout.add(new IFHtmlEntityLabel("EDV4810"), 9);
		formLayout.add(new IFIntegerField("EDV4810", false), 2);

		return formLayout;
	}

	private FormLayout getForm2Layout() {
		FormLayout formLayout = new FormLayout();

		formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 12));

		formLayout.add(new IFHtmlKeyText("equity.subtitle.properties"), 12);

		// The empty Span fills the 1-column slot above the numbered tabs, so the five header
		// labels line up with the field columns below: 1 + 2 + 3 + 2 + 2 + 2 = 12.
		formLayout.add(new Span());

		formLayout.add(new IFHtmlEntityLabel("F0163_LiegNr0"), 2);
		formLayout.add(new IFHtmlEntityLabel("F0163_LIEGBEZ0"), 3);
		formLayout.add(new IFHtmlEntityLabel("F0163_LIEGSTW0"), 2);
		formLayout.add(new IFHtmlEntityLabel("F0163_LIEGBUCH0"), 2);
		formLayout.add(new IFHtmlEntityLabel("F0163_DIFF0"), 2);

		// Each property row n (0 to 4) uses a numbered tab keyed by F0163_LIEGSTWn, followed by
		// five fields whose spans match the header labels above. Adding a row means repeating the
		// block with the next suffix in every id.
		formLayout.add(generateNumberedLabel("F0163_LIEGSTW0"));

		// The first two columns are text fields and the three amount columns are integer fields,
		// all created with a second argument of false.
		formLayout.add(new IFTextField("F0163_LiegNr0", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ0", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW0", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH0", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF0", false), 2);

		formLayout.add(generateNumberedLabel("F0163_LIEGSTW1"));

		formLayout.add(new IFTextField("F0163_LiegNr1", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ1", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW1", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH1", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF1", false), 2);

		formLayout.add(generateNumberedLabel("F0163_LIEGSTW2"));

		formLayout.add(new IFTextField("F0163_LiegNr2", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ2", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW2", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH2", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF2", false), 2);

		formLayout.add(generateNumberedLabel("F0163_LIEGSTW3"));

		formLayout.add(new IFTextField("F0163_LiegNr3", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ3", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW3", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH3", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF3", false), 2);

		formLayout.add(generateNumberedLabel("F0163_LIEGSTW4"));

		formLayout.add(new IFTextField("F0163_LiegNr4", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ4", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW4", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH4", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF4", false), 2);

		// This closing row of the properties section returns to the 1 + 9 + 2 layout with an
		// entity label.
		formLayout.add(generateNumberedLabel("edv4840"));

		formLayout.add(new IFHtmlEntityLabel("edv4840"), 9);
		formLayout.add(new IFIntegerField("edv4840", false), 2);

		return formLayout;
	}

	private FormLayout getForm3Layout() {
		FormLayout formLayout = new FormLayout();

		formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 12));

		formLayout.add(new IFHtmlKeyText("equity.subtitle.offsets"), 12);

		formLayout.add(generateNumberedLabel("edv4851"));

		// Offset rows use an editable text field (Aufrechnung_485n) where other rows use an entity
		// label. They also call the one-argument constructors, unlike the rows that pass false.
		formLayout.add(new IFTextField("Aufrechnung_4851"), 9);
		formLayout.add(new IFIntegerField("edv4851"), 2);

		formLayout.add(generateNumberedLabel("edv4852"));

		formLayout.add(new IFTextField("Aufrechnung_4852"), 9);
		formLayout.add(new IFIntegerField("edv4852"), 2);

		formLayout.add(generateNumberedLabel("edv4853"));

		formLayout.add(new IFTextField("Aufrechnung_4853"), 9);
		formLayout.add(new IFIntegerField("edv4853"), 2);

		formLayout.add(generateNumberedLabel("edv4854"));

		formLayout.add(new IFTextField("Aufrechnung_4854"), 9);
		formLayout.add(new IFIntegerField("edv4854"), 2);

		formLayout.add(generateNumberedLabel("edv4855"));

		formLayout.add(new IFTextField("Aufrechnung_4855"), 9);
		formLayout.add(new IFIntegerField("edv4855"), 2);

		formLayout.add(generateNumberedLabel("edv4860"));

		// The last offsets row goes back to an entity label and an integer field created with
		// false.
		formLayout.add(new IFHtmlEntityLabel("edv4860"), 9);
		formLayout.add(new IFIntegerField("edv4860", false), 2);

		return formLayout;
	}

	private FormLayout getForm4Layout() {
		FormLayout formLayout = new FormLayout();

		formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 12));

		formLayout.add(new IFHtmlKeyText("equity.subtitle.other"), 12);

		formLayout.add(generateNumberedLabel("edv4871"));

		// This block uses the same pattern as the offsets form, pairing Aufrechnung_487n text
		// fields with edv487n integer fields for n from 1 to 5.
		formLayout.add(new IFTextField("Aufrechnung_4871"), 9);
		formLayout.add(new IFIntegerField("edv4871"), 2);

		formLayout.add(generateNumberedLabel("edv4872"));

		formLayout.add(new IFTextField("Aufrechnung_4872"), 9);
		formLayout.add(new IFIntegerField("edv4872"), 2);

		formLayout.add(generateNumberedLabel("edv4873"));

		formLayout.add(new IFTextField("Aufrechnung_4873"), 9);
		formLayout.add(new IFIntegerField("edv4873"), 2);

		formLayout.add(generateNumberedLabel("edv4874"));

		formLayout.add(new IFTextField("Aufrechnung_4874"), 9);
		formLayout.add(new IFIntegerField("edv4874"), 2);

		formLayout.add(generateNumberedLabel("edv4875"));

		formLayout.add(new IFTextField("Aufrechnung_4875"), 9);
		formLayout.add(new IFIntegerField("edv4875"), 2);

		// The four trailing rows, edv4901 to edv4990, use entity labels and integer fields created
		// with false.
		formLayout.add(generateNumberedLabel("edv4901"));

		formLayout.add(new IFHtmlEntityLabel("edv4901"), 9);
		formLayout.add(new IFIntegerField("edv4901", false), 2);

		formLayout.add(generateNumberedLabel("edv4920"));

		formLayout.add(new IFHtmlEntityLabel("edv4920"), 9);
		formLayout.add(new IFIntegerField("edv4920", false), 2);

		formLayout.add(generateNumberedLabel("edv4930"));

		formLayout.add(new IFHtmlEntityLabel("edv4930"), 9);
		formLayout.add(new IFIntegerField("edv4930", false), 2);

		formLayout.add(generateNumberedLabel("edv4990"));

		formLayout.add(new IFHtmlEntityLabel("edv4990"), 9);
		formLayout.add(new IFIntegerField("edv4990", false), 2);

		return formLayout;
	}

	/**
	 * Wraps a key text looked up under id + ".keyNr" in an IFEntityTab built from the same id and
	 * false. For example, "edv4851" yields the key "edv4851.keyNr". The inline styles fix the
	 * width at 2.5em, remove padding, and set the body text color and a text cursor, so the tab
	 * reads as a plain number in the first grid column.
	 */
	private final IFEntityTab generateNumberedLabel(String id) {
		final IFHtmlKeyText numberText = new IFHtmlKeyText(id + ".keyNr");
		final IFEntityTab label = new IFEntityTab(id, false, numberText);
		label.getStyle().set("width", "2.5em");
		label.getStyle().set("padding", "0");
		label.getStyle().set("color", "var(--lumo-body-text-color)");
		label.getStyle().set("cursor", "text");
		return label;
	}

}
