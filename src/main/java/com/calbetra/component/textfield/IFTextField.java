package com.calbetra.component.textfield;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.context.IFModelBinding;
import com.calbetra.component.context.IFValueConverter;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextField;

/**
 * A text field bound to a field of the form model (see {@link IFModelBinding}). Its component id is
 * the model id. With the one-argument constructor it shows the model's label as its caption.
 */
public class IFTextField extends TextField implements IFHasEntity {

	private static final long serialVersionUID = 1L;

	private final String modelId;

	private final IFModelBinding<String> binding;

	public IFTextField(String modelId) {
		this(modelId, true);
	}

	/**
	 * @param modelId     the model id
	 * @param showCaption false when a caption stands beside the field: the field shows none
	 */
	public IFTextField(String modelId, boolean showCaption) {
		this(modelId, showCaption, IFValueConverter.text());
	}

	/**
	 * For subclasses: the converter decides how text is parsed, checked and shown.
	 */
	protected IFTextField(String modelId, boolean showCaption, IFValueConverter<String> converter) {
		this.modelId = modelId;
		setId(modelId);
		addClassName("if-field");
		// Without a caption the binding gets no caption setter and the field shows none.
		binding = new IFModelBinding<>(this, this, modelId, converter, showCaption ? this::setCaption : null, this);
		binding.init();
	}

	/**
	 * The caption stands above the field; in a row of fields (a horizontal layout) it stands in the
	 * empty field instead, in a smaller font (theme), so that the row keeps the height of the rows
	 * beside it.
	 */
	private void setCaption(String caption) {
		// The parent is read when the caption is set: a call before the field is placed in a
		// horizontal layout takes the label branch.
		if (getParent().filter(HorizontalLayout.class::isInstance).isPresent()) {
			setLabel(null);
			setPlaceholder(caption);
			addClassName("if-caption-placeholder");
		} else {
			setLabel(caption);
		}
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	@Override
	protected void validate() {
		super.validate();
		// Binding is null until the constructor has assigned it; afterwards its error is applied
		// after the superclass check.
		if (binding != null) {
			binding.reapplyError();
		}
	}
}
