package com.calbetra.component.button;

import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.i18n.LocaleChangeEvent;
import com.vaadin.flow.i18n.LocaleChangeObserver;

/**
 * A button whose caption is the translation of an i18n key.
 */
public class IFKeyButton extends Button implements LocaleChangeObserver {

	private static final long serialVersionUID = 1L;

	private final String key;

	public IFKeyButton(String key) {
		this.key = key;
		// The key also serves as the component id, so two buttons with one key share an id.
		setId(key);
		setText(getTranslation(key));
	}

	/** The i18n key of the caption. */
	public String getKey() {
		return key;
	}

	@Override
	public void localeChange(LocaleChangeEvent event) {
		// Translates the same key again for the new locale.
		setText(getTranslation(key, event.getLocale()));
	}
}
