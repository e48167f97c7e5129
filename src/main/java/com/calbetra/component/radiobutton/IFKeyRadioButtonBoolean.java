package com.calbetra.component.radiobutton;

/**
 * A yes/no option: the Boolean it stores and the i18n key of its caption.
 */
public class IFKeyRadioButtonBoolean extends IFRadioButton<Boolean> {

	private static final long serialVersionUID = 1L;

	public IFKeyRadioButtonBoolean(Boolean value, String labelKey) {
		// Equality follows the value, so two options with the same Boolean count as one.
		super(value, labelKey);
	}
}
