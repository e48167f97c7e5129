/*
 * Builds a full-width, vertically centred row for one model id. The row holds a narrow numbered
 * tab that shows the given label, followed by a text field bound to the same model id that takes
 * the remaining width.
 */
package com.calbetra.lujp.ui.layout.components;

import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.tabs.IFEntityTab;
import com.calbetra.component.textfield.IFTextField;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

public class NumberedTextField extends HorizontalLayout {

	private static final long serialVersionUID = -3841988569844104665L;

	public NumberedTextField(String label, String modelId) {
		this.setWidthFull();
		this.setDefaultVerticalComponentAlignment(Alignment.CENTER);

		this.add(generateNumberedLabel(label, modelId));

		this.add(generateTextField(modelId));
	}

	private final IFEntityTab generateNumberedLabel(String label, String modelId) {
		IFHtmlKeyText keyText = new IFHtmlKeyText(label);

		IFEntityTab tab = new IFEntityTab(modelId, false, keyText);
		// The tab has a fixed 2.5em width and no padding, so the text field always starts at the
		// same offset.
		tab.getStyle().set("width", "2.5em");
		tab.getStyle().set("padding", "0");

		tab.getStyle().set("color", "var(--lumo-body-text-color)");
		tab.getStyle().set("cursor", "text");

		return tab;
	}

	private final IFTextField generateTextField(String modelId) {
		IFTextField textField = new IFTextField(modelId, false);
		textField.setWidthFull();
		return textField;
	}
}
