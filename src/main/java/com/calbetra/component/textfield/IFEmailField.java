package com.calbetra.component.textfield;

import com.calbetra.component.context.IFValueConverter;

/**
 * An e-mail address of the form model. A malformed address is not stored; the field shows an
 * error message.
 */
public class IFEmailField extends IFTextField {

	private static final long serialVersionUID = 1L;

	public IFEmailField(String modelId) {
		this(modelId, true);
	}

	public IFEmailField(String modelId, boolean showCaption) {
		super(modelId, showCaption, IFValueConverter.email());
		// Asks touch keyboards for an e-mail layout; the address itself is checked by the
		// converter.
		getElement().setAttribute("inputmode", "email");
		// Lets the browser offer saved e-mail addresses.
		setAutocomplete(com.vaadin.flow.component.textfield.Autocomplete.EMAIL);
		addClassName("if-email-field");
	}
}
