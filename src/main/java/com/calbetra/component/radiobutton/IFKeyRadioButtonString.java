package com.calbetra.component.radiobutton;

/**
 * A text option: the code it stores and the i18n key of its caption.
 */
public class IFKeyRadioButtonString extends IFRadioButton<String> {

	private static final long serialVersionUID = 1L;

	public IFKeyRadioButtonString(String value, String labelKey) {
		// Options with equal codes are equal, so codes should differ within one group.
		super(value, labelKey);
	}
}
