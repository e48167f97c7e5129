package com.calbetra.component.radiobutton;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.context.IFModelBinding;
import com.calbetra.component.context.IFValueConverter;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.radiobutton.RadioButtonGroup;
import com.vaadin.flow.data.renderer.ComponentRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * A choice between options ({@link IFRadioButton}) bound to a form model field of type T: the
 * chosen option's value is stored. Its component id is the model id.
 *
 * @param <T> the type of the model field
 */
public class IFRadioButtonGroup<T> extends RadioButtonGroup<IFRadioButton<T>> implements IFHasEntity {

	private static final long serialVersionUID = 1L;

	private final String modelId;

	private final List<IFRadioButton<T>> options = new ArrayList<>();

	private final IFModelBinding<IFRadioButton<T>> binding;

	/**
	 * @param modelId     the model id
	 * @param showCaption false when a caption stands beside the group: the group shows none
	 */
	public IFRadioButtonGroup(String modelId, boolean showCaption) {
		this.modelId = modelId;
		// The component id is the model id, so ids must be unique on the page.
		setId(modelId);
		addClassName("if-field");
		setRenderer(new ComponentRenderer<Span, IFRadioButton<T>>(option -> {
			final Span caption = new Span();
			// Captions may hold markup, so they are rendered as HTML.
			caption.getElement().setProperty("innerHTML", option.getCaption(this));
			return caption;
		}));
		// With showCaption false, no label setter is passed, so the binding sets no caption.
		binding = new IFModelBinding<>(this, this, modelId, new OptionConverter(), showCaption ? this::setLabel : null,
				this);
		binding.init();
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	/**
	 * Sets the options (callers hand over lists of options of this group's value type, some of them
	 * as raw lists) and shows the stored value among them.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setItems(Collection items) {
		// options is the list the converter searches, so it must hold exactly the shown items.
		options.clear();
		if (items != null) {
			options.addAll(items);
		}
		super.setItems(new ArrayList<>(options));
		// binding is still null if this runs before the constructor assigns it.
		if (binding != null) {
			// The stored value is mapped again, now against the new options.
			binding.refresh();
		}
	}

	@Override
	protected void validate() {
		super.validate();
		if (binding != null) {
			// The binding's error is applied again after the built-in validation, so that
			// validation does not leave the binding's error state replaced.
			binding.reapplyError();
		}
	}

	/** The value of the chosen option; the option of a stored value. */
	private final class OptionConverter extends IFValueConverter<IFRadioButton<T>> {

		private static final long serialVersionUID = 1L;

		@Override
		public Object toModel(final IFRadioButton<T> presentation) {
			// No chosen option stores null.
			return presentation == null ? null : presentation.getValue();
		}

		@Override
		public IFRadioButton<T> toPresentation(final Object value) {
			if (value == null) {
				return null;
			}
			for (final IFRadioButton<T> option : options) {
				if (Objects.equals(option.getValue(), value)) {
					return option;
				}
			}
			// A second pass compares text forms, e.g. a stored "true" matches the option
			// Boolean.TRUE; exact matches win.
			for (final IFRadioButton<T> option : options) {
				if (String.valueOf(option.getValue()).equals(String.valueOf(value))) {
					return option;
				}
			}
			// A value outside the options leaves nothing chosen.
			return null;
		}
	}
}
