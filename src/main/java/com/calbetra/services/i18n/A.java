package com.calbetra.services.i18n;

import com.vaadin.flow.i18n.I18NProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.ServiceLoader;

/**
 * The Vaadin translation provider: looks a key up in the bundles of all {@link I18NService}
 * providers, highest priority first; a locale that is not supported falls back to the default
 * one.
 */
public class A implements I18NProvider {

	private static final long serialVersionUID = 1L;

	private final List<I18NService> providers = new ArrayList<>();

	public A() {
		// Every provider that ServiceLoader finds is kept. With none, every lookup returns "!"
		// plus the key.
		ServiceLoader.load(I18NService.class).forEach(providers::add);
		// Highest priority first, so the first bundle that holds a key wins. A null priority makes
		// this sort throw.
		providers.sort(Comparator.comparing(I18NService::getPriority).reversed());
	}

	@Override
	public List<Locale> getProvidedLocales() {
		return I18NService.getSupportedLocales();
	}

	@Override
	public String getTranslation(String key, Locale locale, Object... params) {
		// Only the language counts, so de_CH is looked up as de. A null or unsupported locale uses
		// the first supported one.
		final Locale supported = locale != null && getProvidedLocales().stream()
				.anyMatch(l -> l.getLanguage().equals(locale.getLanguage())) ? new Locale(locale.getLanguage())
						: getProvidedLocales().get(0);
		for (final I18NService provider : providers) {
			for (final ResourceBundle bundle : provider.getResourceBundles().getOrDefault(supported, List.of())) {
				try {
					final String value = bundle.getString(key);
					// MessageFormat is used only when params are given. Otherwise the bundle text
					// is returned as it stands.
					return params == null || params.length == 0 ? value : new MessageFormat(value, supported).format(params);
				} catch (MissingResourceException e) {
					// next bundle
				}
			}
		}
		return "!" + key;
	}
}
