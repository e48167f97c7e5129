package com.calbetra.component.textfield;

import com.calbetra.component.context.IFValueConverter;
import com.vaadin.flow.component.textfield.TextFieldVariant;

/**
 * A whole number of the form model (Long), shown right-aligned with Swiss grouping (1'234'567).
 * Input that is no whole number is not stored; the field shows an error message.
 */
public class IFIntegerField extends IFTextField {

	private static final long serialVersionUID = 1L;

	public IFIntegerField(String modelId) {
		this(modelId, true);
	}

	/**
	 * @param modelId     the model id
	 * @param showCaption false when a caption stands beside the field: the field shows none
	 */
	public IFIntegerField(String modelId, boolean showCaption) {
		// The converter parses and formats the Long; this class adds only alignment and the
		// keyboard hint.
		super(modelId, showCaption, IFValueConverter.integer());
		addThemeVariants(TextFieldVariant.LUMO_ALIGN_RIGHT);
		// Numeric keypad without a decimal separator, as only whole numbers are accepted.
		getElement().setAttribute("inputmode", "numeric");
		addClassName("if-integer-field");
	}
}
