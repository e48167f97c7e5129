package com.calbetra.component.html;

import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.i18n.LocaleChangeEvent;
import com.vaadin.flow.i18n.LocaleChangeObserver;

/**
 * The translation of an i18n key, rendered as HTML (the texts carry markup).
 */
public class IFHtmlKeyText extends Div implements LocaleChangeObserver {

	private static final long serialVersionUID = 1L;

	private final String key;

	public IFHtmlKeyText(String key) {
		this.key = key;
		addClassName("if-html-key-text");
		// The constructor uses the current locale; localeChange renders the text again for a new
		// one.
		setHtml(getTranslation(key));
	}

	/** The i18n key of the text. */
	public String getKey() {
		return key;
	}

	@Override
	public void localeChange(LocaleChangeEvent event) {
		setHtml(getTranslation(key, event.getLocale()));
	}

	private void setHtml(String html) {
		// A null translation leaves the element empty.
		getElement().setProperty("innerHTML", html == null ? "" : html);
	}
}
