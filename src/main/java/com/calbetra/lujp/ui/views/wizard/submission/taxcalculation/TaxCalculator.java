/*
 * Column flex layout that fills its parent and holds a tax calculation form of a name field, begin
 * and end dates and three combo boxes, each bound by its key. SubmissionView places a new instance
 * in a dialog each time its button is clicked.
 */
package com.calbetra.lujp.ui.views.wizard.submission.taxcalculation;

import com.calbetra.component.combobox.IFComboBox;
import com.calbetra.component.textfield.IFDateField;
import com.calbetra.component.textfield.IFTextField;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.FlexLayout;

public class TaxCalculator extends FlexLayout {

	private static final long serialVersionUID = -7793630708684340242L;
	
	public TaxCalculator() {
		setSizeFull();
		setFlexDirection(FlexDirection.COLUMN);
		add(createContent());
	}
	
	private final Component createContent() {
		FormLayout content = new FormLayout();
		content.setSizeFull();
		// One column below 15em, two from 15em, so the two date fields sit side by side while the
		// other fields span the full row.
		content.setResponsiveSteps(new FormLayout.ResponsiveStep("0", 1), new FormLayout.ResponsiveStep("15em", 2));
		content.add(new IFTextField("tcName"), 2);
		content.add(new IFDateField("tcBegin"));
		content.add(new IFDateField("tcEnd"));
		content.add(new IFComboBox("tcVariant"), 2);
		content.add(new IFComboBox("tcTaxation"), 2);
		content.add(new IFComboBox("tcMunicipality"), 2);
		return content;
	}

}
