package com.calbetra.component.textarea;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.context.IFModelBinding;
import com.calbetra.component.context.IFValueConverter;
import com.vaadin.flow.component.textfield.TextArea;

/**
 * A multi-line text of the form model. Its component id is the model id; with the one-argument
 * constructor it shows the model's label as caption.
 */
public class IFTextArea extends TextArea implements IFHasEntity {

	private static final long serialVersionUID = 1L;

	private final String modelId;

	private final IFModelBinding<String> binding;

	public IFTextArea(String modelId) {
		this(modelId, true);
	}

	/**
	 * @param modelId     the model id
	 * @param showCaption false when a caption stands beside the field: the field shows none
	 */
	public IFTextArea(String modelId, boolean showCaption) {
		this.modelId = modelId;
		setId(modelId);
		addClassName("if-field");
		setWidthFull();
		setMinHeight("10em");
		// Without a caption the binding gets no label setter and leaves the label alone.
		binding = new IFModelBinding<>(this, this, modelId, IFValueConverter.text(),
				showCaption ? this::setLabel : null, this);
		binding.init();
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	@Override
	protected void validate() {
		super.validate();
		// Binding is null until the constructor has assigned it, so a validate() call before then
		// must not fail.
		if (binding != null) {
			// Runs after the superclass check so that the binding's error is applied last.
			binding.reapplyError();
		}
	}
}
