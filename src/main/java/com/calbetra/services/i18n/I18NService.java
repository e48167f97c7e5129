package com.calbetra.services.i18n;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * A provider of translation bundles, found through {@link java.util.ServiceLoader}. Of two
 * providers that hold the same key, the one with the higher priority wins.
 */
public interface I18NService {

	/**
	 * A sorts on this in descending order, so it must not be null.
	 */
	Integer getPriority();

	/**
	 * Keys must be language-only locales, because A looks up with the language alone.
	 */
	Map<Locale, List<ResourceBundle>> getResourceBundles();

	/** The locales the application is translated to; the first is the default. */
	static List<Locale> getSupportedLocales() {
		return List.of(Locale.GERMAN);
	}
}
