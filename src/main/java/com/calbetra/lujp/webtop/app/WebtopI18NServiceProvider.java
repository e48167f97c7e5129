/*
 * Loads the "i18n.webtop" resource bundle for each locale that I18NService reports as supported,
 * and returns a map holding a one-element bundle list per locale.
 */
package com.calbetra.lujp.webtop.app;

import com.calbetra.services.i18n.I18NService;
import com.calbetra.services.logging.Loggable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;

public final class WebtopI18NServiceProvider implements I18NService, Loggable {

	@Override
	public Integer getPriority() {
		return 1;
	}

	@Override
	public Map<Locale, List<ResourceBundle>> getResourceBundles() {
		final Map<Locale, List<ResourceBundle>> result = new HashMap<Locale, List<ResourceBundle>>();
		final String prefix = "i18n.webtop";
		for (final Locale locale : I18NService.getSupportedLocales()) {
			final List<ResourceBundle> resourceBundles = new ArrayList<>();
			try {
				resourceBundles.add(ResourceBundle.getBundle(prefix, locale));
				// A locale is added only after its bundle loads; a missing bundle is logged and
				// that locale is left out of the map, so callers must handle absent keys.
				result.put(locale, resourceBundles);
			} catch (MissingResourceException e) {
				getLogger().log(Level.SEVERE, String.format(
						"%s#getI18nResources: missing resource bundle for locale:%s and prefix:%s", this.getClass().getSimpleName(), locale, prefix), e);
			}
		}
		return result;
	}

}
