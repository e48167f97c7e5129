package com.calbetra.component.combobox;

import com.calbetra.component.IFHasEntity;
import com.calbetra.component.context.IFModelBinding;
import com.calbetra.component.context.IFValueConverter;
import com.calbetra.fk.B.D.TransientModel;
import com.vaadin.flow.component.combobox.ComboBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A choice from the code list of a form model field (e.g. the cantons); it stores the chosen code.
 * Its component id is the model id; with the one-argument constructor it shows the model's label
 * as caption.
 *
 * @param <T> the type of the codes (String for the model's code lists)
 */
public class IFComboBox<T> extends ComboBox<IFComboBoxItem<T>> implements IFHasEntity {

	private static final long serialVersionUID = 1L;

	private final String modelId;

	/**
	 * The items shown, kept to find an item by its code and to add stored codes that are not in
	 * the list.
	 */
	private final List<IFComboBoxItem<T>> choices = new ArrayList<>();

	private final IFModelBinding<IFComboBoxItem<T>> binding;

	public IFComboBox(String modelId) {
		this(modelId, true);
	}

	/**
	 * @param modelId     the model id
	 * @param showCaption false when a caption stands beside the field: the field shows none
	 */
	public IFComboBox(String modelId, boolean showCaption) {
		this.modelId = modelId;
		setId(modelId);
		addClassName("if-field");
		setItemLabelGenerator(IFComboBoxItem::getLabel);
		setClearButtonVisible(true);
		// The combo box is its own validation target, so conversion errors and refused values show
		// on it.
		binding = new IFModelBinding<>(this, this, modelId, new ItemConverter(), showCaption ? this::setLabel : null,
				this);
		// Set before init because init calls the listener before it shows the value, so the code
		// list is loaded first.
		binding.setModelListener(this::loadChoices);
		binding.init();
	}

	@Override
	public String getModelId() {
		return modelId;
	}

	/** The item of a code, or null. */
	public IFComboBoxItem<T> findItem(Object code) {
		if (code == null) {
			return null;
		}
		for (final IFComboBoxItem<T> item : choices) {
			// Codes also match by their string form, e.g. an Integer 1 finds the item with code
			// "1".
			if (Objects.equals(item.getValue(), code) || String.valueOf(item.getValue()).equals(String.valueOf(code))) {
				return item;
			}
		}
		return null;
	}

	@Override
	protected void validate() {
		super.validate();
		// Guards the time before the constructor has assigned the binding.
		if (binding != null) {
			// The component's own validation can reset the error, so the binding shows it again.
			binding.reapplyError();
		}
	}

	@SuppressWarnings("unchecked")
	private void loadChoices(final TransientModel model) {
		final List<IFComboBoxItem<T>> items = new ArrayList<>();
		final Map<String, String> codes = model.getCodeList(modelId);
		// The cast is unchecked: the code list has String codes, so T must be String for these
		// items.
		codes.forEach((code, label) -> items.add(new IFComboBoxItem<>((T) code, label)));
		// Items compare by code only, so a change of labels alone does not reload the list; an
		// empty list is always set again.
		if (!items.equals(choices) || choices.isEmpty()) {
			choices.clear();
			choices.addAll(items);
			// The data provider gets its own copy of the list.
			setItems(new ArrayList<>(choices));
		}
	}

	/** The code of the chosen item; a stored code that is not in the list is added to it. */
	private final class ItemConverter extends IFValueConverter<IFComboBoxItem<T>> {

		private static final long serialVersionUID = 1L;

		@Override
		public Object toModel(final IFComboBoxItem<T> presentation) {
			return presentation == null ? null : presentation.getValue();
		}

		@Override
		@SuppressWarnings("unchecked")
		public IFComboBoxItem<T> toPresentation(final Object value) {
			if (value == null) {
				return null;
			}
			IFComboBoxItem<T> item = findItem(value);
			if (item == null) {
				// A stored code that is missing from the list is shown with the code as its label
				// instead of being dropped.
				item = new IFComboBoxItem<>((T) value, String.valueOf(value));
				choices.add(item);
				setItems(new ArrayList<>(choices));
			}
			return item;
		}
	}
}
