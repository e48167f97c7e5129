package com.calbetra.attachment.A.A;

import java.util.Locale;
import java.util.Map;

/**
 * The annex categories held by a code list of the model (e.g. "annexCategories").
 */
public class ModelAnnexCategoryList extends AnnexCategoryList {

	private static final long serialVersionUID = 1L;

	private final String codeListId;

	public ModelAnnexCategoryList(String codeListId) {
		this.codeListId = codeListId;
	}

	/**
	 * The model's code list; its texts are the model's (German) labels whatever the locale, as the
	 * model has no other.
	 */
	@Override
	protected Map<String, String> items(com.calbetra.fk.B.D.TransientModel model, Locale locale) {
		// A null model is treated as a state error, not as an empty list.
		if (model == null) {
			throw new IllegalStateException("no model");
		}
		final Map<String, String> items = model.getCodeList(codeListId);
		// A missing or empty code list throws, so this list never hands out zero categories.
		if (items == null || items.isEmpty()) {
			throw new IllegalStateException(String.format("the model %s has no code list %s", model.getMetaVersion(), codeListId));
		}
		return items;
	}
}
