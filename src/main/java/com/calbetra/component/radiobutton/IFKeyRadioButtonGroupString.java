package com.calbetra.component.radiobutton;

/**
 * A choice of codes bound to a text field of the form model; the options are
 * {@link IFKeyRadioButtonString}s. With the one-argument constructor it shows the model's label as
 * caption.
 */
public class IFKeyRadioButtonGroupString extends IFRadioButtonGroup<String> {

	private static final long serialVersionUID = 1L;

	public IFKeyRadioButtonGroupString(String modelId) {
		// Shows the model label as caption; pass false when a caption stands beside the group.
		this(modelId, true);
	}

	public IFKeyRadioButtonGroupString(String modelId, boolean showCaption) {
		super(modelId, showCaption);
	}
}
