package com.calbetra.component.data.renderer;

import com.vaadin.flow.component.ItemLabelGenerator;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.data.renderer.ComponentRenderer;

/**
 * Renders the label of an item as HTML (the label may carry markup).
 */
public class HtmlTextRenderer<T> extends ComponentRenderer<Span, T> {

	private static final long serialVersionUID = 1L;

	public HtmlTextRenderer(ItemLabelGenerator<T> labelGenerator) {
		super(item -> createSpan(labelGenerator.apply(item)));
	}

	private static Span createSpan(String html) {
		final Span span = new Span();
		// Set as innerHTML so markup in the label renders instead of showing as text. A null label
		// gives an empty span.
		span.getElement().setProperty("innerHTML", html == null ? "" : html);
		return span;
	}
}
