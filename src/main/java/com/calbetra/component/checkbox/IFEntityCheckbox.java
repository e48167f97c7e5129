package com.calbetra.component.checkbox;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.context.IFModelBinding;
import com.calbetra.component.context.IFValueConverter;
import com.vaadin.flow.component.checkbox.Checkbox;

/**
 * A yes/no field of the form model (Boolean) as a checkbox, captioned with the model's label. Its
 * component id is the model id.
 */
public class IFEntityCheckbox extends Checkbox implements IFHasEntity {

	private static final long serialVersionUID = 1L;

	private final String modelId;

	public IFEntityCheckbox(String modelId) {
		this(modelId, true);
	}

	/**
	 * @param modelId     the model id
	 * @param showCaption false when a caption stands beside the checkbox (e.g. a grid column)
	 */
	public IFEntityCheckbox(String modelId, boolean showCaption) {
		this.modelId = modelId;
		setId(modelId);
		// The same class is set on the other model-bound fields.
		addClassName("if-field");
		// The checkbox is both component and value. No validation target is passed, so conversion
		// errors are not shown on it. When shown, the caption is set as HTML.
		new IFModelBinding<>(this, this, modelId, IFValueConverter.bool(), showCaption ? this::setLabelAsHtml : null,
				null).init();
	}

	@Override
	public String getModelId() {
		return modelId;
	}
}
