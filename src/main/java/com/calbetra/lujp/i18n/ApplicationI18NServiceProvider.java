/*
 * Builds the resource bundles for the i18n service, with a fixed priority of -1. For each locale
 * that I18NService reports as supported, it loads the bundles for two fixed prefixes and maps that
 * locale to the list of bundles that loaded.
 */
package com.calbetra.lujp.i18n;

import com.calbetra.services.logging.Loggable;
import com.calbetra.services.i18n.I18NService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

public final class ApplicationI18NServiceProvider implements I18NService, Loggable {

	@Override
	public Integer getPriority() {
		return -1;
	}

	@Override
	public Map<Locale, List<ResourceBundle>> getResourceBundles() {
		var i18NResources = new HashMap<Locale, List<ResourceBundle>>();
		var bundlesPrefixes = new ArrayList<String>();
		bundlesPrefixes.add("i18n.application");
		bundlesPrefixes.add("i18n.pageinfo");
		for (var locale : I18NService.getSupportedLocales()) {
			var resourceBundles = new ArrayList<ResourceBundle>();
			bundlesPrefixes.forEach(prefix -> {
				// A missing bundle is logged and skipped rather than thrown, so a locale can end
				// up with one bundle or an empty list, and it is still put in the map.
				try {
					resourceBundles.add(ResourceBundle.getBundle(prefix, locale));
				} catch (MissingResourceException e) {
					getLogger().log(Level.SEVERE, String.format("%s#getI18nResources: missing resource bundle for locale:%s and prefix:%s", getClass().getSimpleName(), locale, prefix), e);
				}
			});
			i18NResources.put(locale, resourceBundles);
		}
		return i18NResources;
	}

}
