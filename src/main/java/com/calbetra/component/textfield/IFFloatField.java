package com.calbetra.component.textfield;

import com.calbetra.component.context.IFValueConverter;
import com.vaadin.flow.component.textfield.TextFieldVariant;

/**
 * A decimal number of the form model (Double), shown right-aligned (1'234.5). A decimal comma is
 * read as a point. Input that is no number is not stored; the field shows an error message.
 */
public class IFFloatField extends IFTextField {

	private static final long serialVersionUID = 1L;

	public IFFloatField(String modelId) {
		this(modelId, true);
	}

	/**
	 * @param modelId     the model id
	 * @param showCaption false when a caption stands beside the field: the field shows none
	 */
	public IFFloatField(String modelId, boolean showCaption) {
		// The converter does the parsing and the grouped formatting; this class adds only
		// alignment and the keyboard hint.
		super(modelId, showCaption, IFValueConverter.decimal());
		addThemeVariants(TextFieldVariant.LUMO_ALIGN_RIGHT);
		// Asks touch keyboards for digits with a decimal separator.
		getElement().setAttribute("inputmode", "decimal");
		addClassName("if-float-field");
	}
}
