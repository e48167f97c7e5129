/*
 * A clickable span with the Lumo badge styles, whose look comes from the theme names of its color,
 * size and shape.
 */
package com.calbetra.component.badge;

import com.vaadin.flow.component.ClickNotifier;
import com.vaadin.flow.component.HtmlContainer;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dependency.JsModule;

import java.util.Arrays;

/**
 * A small Lumo badge (a span with the badge theme) that can be clicked.
 */
@Tag("span")
@JsModule("@vaadin/vaadin-lumo-styles/badge.js")
@CssImport(value = "./lujp-frontend/styles/if-badge.css", include = "lumo-badge")
public class Badge extends HtmlContainer implements ClickNotifier<Badge> {

	private static final long serialVersionUID = 1L;

	public Badge(String text, BadgeColor color, BadgeSize size, BadgeShape shape) {
		setText(text);
		addClassName("if-badge");
		for (final String theme : new String[] { color.getThemeName(), size.getThemeName(), shape.getThemeName() }) {
			// A theme name may hold several names split by whitespace, so "badge  pill" adds
			// "badge" and "pill"; the empty pieces that split gives for an empty or leading-space
			// name are dropped.
			Arrays.stream(theme.split("\\s+")).filter(t -> !t.isEmpty()).forEach(t -> getElement().getThemeList().add(t));
		}
	}
}
