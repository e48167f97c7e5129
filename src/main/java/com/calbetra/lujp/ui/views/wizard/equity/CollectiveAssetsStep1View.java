/*
 * Builds a routed assets form inside MainLayout, with width kept between 40em and 70em and a
 * single twelve-column grid at every width. Each row adds up to exactly twelve columns, so the
 * next row starts cleanly. Single-value rows use number tab 1 + label 9 + field 2. The five
 * numbered entry rows, with suffixes 0 to 4, use tab 1 + 2+3+2+2+2 and sit below a header row
 * whose column labels reuse the suffix-0 ids. generateNumberedLabel supplies the narrow number
 * cell at the start of each row.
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

@Route(value = "assetsStep1.collective", layout = MainLayout.class)
public class CollectiveAssetsStep1View extends SplitViewFrameWizard {

	private static final long serialVersionUID = -2106559571188123465L;

	public CollectiveAssetsStep1View() {
		setViewContent(createContent());
	}

	private final Component createContent() {
		final FlexBoxLayout content = createNoTableContentLayout();
		content.setMinWidth("40em");
		content.setMaxWidth("70em");
		content.add(new IFHtmlKeyText("X_REQUIRED_ASSETS"));
		content.add(new IFHtmlKeyText("properties.label"));
		content.add(getFormLayout());
		return content;
	}

	private FormLayout getFormLayout() {
		FormLayout formLayout = new FormLayout();
		// There is only one step, from 0em, so the form keeps twelve columns at any width, unlike
		// the responsive five-column views.
		formLayout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 12));
		
		formLayout.add(generateNumberedLabel("EDV6100"));
		formLayout.add(new IFHtmlEntityLabel("EDV6100"), 9);
        formLayout.add(new IFIntegerField("EDV6100", false), 2);

		// The empty span fills column 1, where the data rows have their number tab, so the five
		// headers line up: 1+2+3+2+2+2 = 12.
		formLayout.add(new Span());
        formLayout.add(new IFHtmlEntityLabel("F0163_LiegNr0"), 2);
        formLayout.add(new IFHtmlEntityLabel("F0163_LIEGBEZ0"), 3);
        formLayout.add(new IFHtmlEntityLabel("F0163_LIEGSTW0"), 2);
        formLayout.add(new IFHtmlEntityLabel("F0163_LIEGBUCH0"), 2);
        formLayout.add(new IFHtmlEntityLabel("F0163_DIFF0"), 2);

		// Each entry row uses text fields for its first two columns and integer fields for the
		// other three. Its spans match the header row above.
		formLayout.add(generateNumberedLabel("F0163_LiegNr0"));
		formLayout.add(new IFTextField("F0163_LiegNr0", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ0", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW0", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH0", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF0", false), 2);

		formLayout.add(generateNumberedLabel("F0163_LiegNr1"));
		formLayout.add(new IFTextField("F0163_LiegNr1", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ1", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW1", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH1", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF1", false), 2);

		formLayout.add(generateNumberedLabel("F0163_LiegNr2"));
		formLayout.add(new IFTextField("F0163_LiegNr2", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ2", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW2", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH2", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF2", false), 2);

		formLayout.add(generateNumberedLabel("F0163_LiegNr3"));
		formLayout.add(new IFTextField("F0163_LiegNr3", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ3", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW3", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH3", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF3", false), 2);

		formLayout.add(generateNumberedLabel("F0163_LiegNr4"));
		formLayout.add(new IFTextField("F0163_LiegNr4", false), 2);
		formLayout.add(new IFTextField("F0163_LIEGBEZ4", false), 3);
		formLayout.add(new IFIntegerField("F0163_LIEGSTW4", false), 2);
		formLayout.add(new IFIntegerField("F0163_LIEGBUCH4", false), 2);
		formLayout.add(new IFIntegerField("F0163_DIFF4", false), 2);
		
		formLayout.add(generateNumberedLabel("F0183_13BUCH"));
        formLayout.add(new IFHtmlEntityLabel("F0183_13BUCH"), 9);
        formLayout.add(new IFIntegerField("F0183_13BUCH", false), 2);

		return formLayout;
	}

	/**
	 * Wraps the id+".keyNr" key text in an IFEntityTab built from the id. It then fixes the tab's
	 * width at 2.5em, removes padding, and sets body-text colour and a text cursor so the tab
	 * renders like plain text rather than a styled tab.
	 */
	private final IFEntityTab generateNumberedLabel(String id) {
		final IFHtmlKeyText qnr = new IFHtmlKeyText(id + ".keyNr");
		
		final IFEntityTab tab = new IFEntityTab(id, false, qnr);
		tab.getStyle().set("width", "2.5em");
		tab.getStyle().set("padding", "0");
		tab.getStyle().set("color", "var(--lumo-body-text-color)");
		tab.getStyle().set("cursor", "text");
		
		return tab;
	}

}
