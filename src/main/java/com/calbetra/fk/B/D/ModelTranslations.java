package com.calbetra.fk.B.D;

import com.calbetra.fk.impl.D.ModelDefinition;

import java.io.Serializable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The translations of a model: the texts of its definition (dialog titles, field labels) and the
 * application bundle {@code i18n/application}.
 */
public final class ModelTranslations implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Dotted base name of the bundle i18n/application.
	 */
	static final String BUNDLE = "i18n.application";

	private final ModelDefinition definition;

	public ModelTranslations(final ModelDefinition definition) {
		this.definition = definition;
	}

	/** A title or message: the definition's text first, then the bundle; the key when neither has it. */
	public String getText(final Locale locale, final String key) {
		// Titles and messages: the definition's text wins over the bundle.
		final String text = definition.getText(key);
		if (text != null) {
			return text;
		}
		final String bundleText = bundle(locale, key);
		return bundleText != null ? bundleText : key;
	}

	/** A common text (e.g. a button label): the bundle first, then the definition; the key when neither has it. */
	public String getCommonText(final Locale locale, final String key) {
		// The reverse of getText: here the bundle wins over the definition.
		final String bundleText = bundle(locale, key);
		if (bundleText != null) {
			return bundleText;
		}
		final String text = definition.getText(key);
		return text != null ? text : key;
	}

	private static String bundle(final Locale locale, final String key) {
		// A null key is never looked up in the bundle.
		if (key == null) {
			return null;
		}
		try {
			final ClassLoader loader = Thread.currentThread().getContextClassLoader() != null
					? Thread.currentThread().getContextClassLoader() : ModelTranslations.class.getClassLoader();
			// Without a locale, German is used.
			final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale != null ? locale : Locale.GERMAN,
					loader);
			// Checking the key first gives null for a missing key; the catch covers a missing
			// bundle.
			return bundle.containsKey(key) ? bundle.getString(key) : null;
		}
		catch (MissingResourceException e) {
			return null;
		}
	}
}
