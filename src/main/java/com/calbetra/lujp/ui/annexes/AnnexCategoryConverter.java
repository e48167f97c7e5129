/*
 * Binder converter between an AnnexCategoryBean and its code string. Toward the model it keeps
 * only the code. Toward the presentation it looks the code up in the category list given at
 * construction.
 */
package com.calbetra.lujp.ui.annexes;

import com.vaadin.flow.data.binder.Result;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.converter.Converter;

import java.util.List;

public final class AnnexCategoryConverter implements Converter<AnnexCategoryBean, String> {

	private static final long serialVersionUID = 7643497599347468753L;
	
	private List<AnnexCategoryBean> categories;

	public AnnexCategoryConverter() {
	}
	
	public AnnexCategoryConverter(List<AnnexCategoryBean> categories) {
		this.categories = categories;
	}

	@Override
	public Result<String> convertToModel(AnnexCategoryBean value, ValueContext context) {
		try {
			// A null bean becomes an empty code rather than null.
			return Result.ok(value != null ? value.getCode() : "");
		} catch (Exception e) {
			return Result.error("Error converting AnnexCategoryBean to String (code)");
		}
	}

	@Override
	public AnnexCategoryBean convertToPresentation(String value, ValueContext context) {
		// Returns the first category whose code equals the value, or null when none matches.
		return categories.stream().filter(cat -> cat.getCode().equals(value)).findFirst().orElse(null);
	}

}
