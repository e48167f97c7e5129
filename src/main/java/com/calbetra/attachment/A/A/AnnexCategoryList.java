package com.calbetra.attachment.A.A;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A list of annex categories of a model: codes with their texts, in the order of the list.
 */
public abstract class AnnexCategoryList implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The categories of the model, code to text in the given locale, in list order. */
	protected abstract Map<String, String> items(com.calbetra.fk.B.D.TransientModel model, Locale locale);

	/** Code to text, in list order. */
	public Map<String, String> getCategories(com.calbetra.fk.B.D.TransientModel model, Locale locale) {
		// Copied into a LinkedHashMap to keep the order of items, and wrapped so callers cannot
		// change it.
		return Collections.unmodifiableMap(new LinkedHashMap<>(items(model, locale)));
	}

	/** The text of a category, or null when the code is not in the list. */
	public String getCategoryText(com.calbetra.fk.B.D.TransientModel model, String code, Locale locale) {
		// A null code gives null without asking the subclass for its items.
		return code == null ? null : items(model, locale).get(code);
	}

	/** All codes, in list order. */
	public List<String> getCategoryCodes(com.calbetra.fk.B.D.TransientModel model) {
		// Only the keys are kept, so the locale passed here affects only texts that are dropped.
		return new ArrayList<>(items(model, Locale.GERMAN).keySet());
	}
}
