/*
 * Builds one row of a list as a horizontal flex box: an optional prefix component, then a text
 * span that grows to fill the rest of the width; afterwards only the text can be read or changed.
 */
package com.calbetra.lujp.ui.layout.components;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Span;

/**
 * One clickable line of a list: an optional prefix (e.g. an icon) followed by a text.
 */
public class ListItem extends FlexBoxLayout {

	private static final long serialVersionUID = 8318453620183000213L;

	private static final String CLASS_NAME = "list-item";

	private final Span primary;

	public ListItem(Component prefix, String text) {
		super();
		addClassName(CLASS_NAME);
		setAlignItems(Alignment.CENTER);
		setWidthFull();

		if (prefix != null) {
			prefix.getElement().getClassList().add(CLASS_NAME + "__prefix");
			add(prefix);
			// Shrink 0 keeps the prefix at its own size when the text is long, so the span takes
			// the squeeze.
			setFlexShrink("0", prefix);
		}
		primary = new Span(text);
		primary.addClassName(CLASS_NAME + "__primary");
		add(primary);
		setFlexGrow(1, primary);
	}

	public ListItem(String text) {
		this(null, text);
	}

	public String getText() {
		return primary.getText();
	}

	public void setText(String text) {
		primary.setText(text);
	}
}
