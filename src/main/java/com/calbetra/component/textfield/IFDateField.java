package com.calbetra.component.textfield;

import com.calbetra.component.context.IFValueConverter;

/**
 * A date of the form model typed as text (dd.MM.yyyy; d.M.yy and yyyy-MM-dd are read too). Text
 * that is no date is not stored; the field shows an error message.
 */
public class IFDateField extends IFTextField {

	private static final long serialVersionUID = 1L;

	public IFDateField(String modelId) {
		this(modelId, true);
	}

	public IFDateField(String modelId, boolean showCaption) {
		// The converter reads and formats the date; this class only adds the hint and style.
		super(modelId, showCaption, IFValueConverter.dateText());
		// Placeholder in German letters for the day, month and year pattern.
		setPlaceholder("TT.MM.JJJJ");
		addClassName("if-date-field");
	}
}
