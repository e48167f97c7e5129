/*
 * Builds a full-width, vertically centred row for one model id. The row holds a narrow numbered
 * tab that shows the given label, followed by an entity label that fills the remaining width.
 */
package com.calbetra.lujp.ui.layout.components;

import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.tabs.IFEntityTab;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

public class NumberedEntityLabel extends HorizontalLayout {

	private static final long serialVersionUID = 8205661794744615533L;

	public NumberedEntityLabel(String label, String modelId) {
		this.setWidthFull();
		this.setDefaultVerticalComponentAlignment(Alignment.CENTER);

		this.add(generateNumberedLabel(label, modelId));

		this.add(generatedEntityLabel(modelId));
	}

	private final IFEntityTab generateNumberedLabel(String label, String modelId) {
		IFHtmlKeyText keyText = new IFHtmlKeyText(label);

		IFEntityTab tab = new IFEntityTab(modelId, false, keyText);
		// The fixed 2.5em width with zero padding gives the number a constant slot. The body text
		// colour and the text cursor make the tab look like plain text.
		tab.getStyle().set("width", "2.5em");
		tab.getStyle().set("padding", "0");

		tab.getStyle().set("color", "var(--lumo-body-text-color)");
		tab.getStyle().set("cursor", "text");

		return tab;
	}

	private final IFHtmlEntityLabel generatedEntityLabel(String modelId) {
		IFHtmlEntityLabel entityLabel = new IFHtmlEntityLabel(modelId);
		entityLabel.setWidthFull();
		return entityLabel;
	}
}
