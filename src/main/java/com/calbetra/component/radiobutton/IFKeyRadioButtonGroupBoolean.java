package com.calbetra.component.radiobutton;

/**
 * A yes/no choice bound to a Boolean field of the form model; the options are
 * {@link IFKeyRadioButtonBoolean}s. With the one-argument constructor it shows the model's label
 * as caption.
 */
public class IFKeyRadioButtonGroupBoolean extends IFRadioButtonGroup<Boolean> {

	private static final long serialVersionUID = 1L;

	public IFKeyRadioButtonGroupBoolean(String modelId) {
		// Shows the model label as caption; pass false when a caption stands beside the group.
		this(modelId, true);
	}

	public IFKeyRadioButtonGroupBoolean(String modelId, boolean showCaption) {
		super(modelId, showCaption);
	}
}
