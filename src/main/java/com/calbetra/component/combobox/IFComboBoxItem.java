package com.calbetra.component.combobox;

import java.io.Serializable;
import java.util.Objects;

/**
 * One choice of an {@link IFComboBox}: the stored value and the label shown for it. Two items are
 * equal when their values are.
 *
 * @param <T> the value type
 */
public class IFComboBoxItem<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T value;

	private final String label;

	public IFComboBoxItem(T value, String label) {
		this.value = value;
		this.label = label;
	}

	/** The value stored in the model. */
	public T getValue() {
		return value;
	}

	/** The text shown. */
	public String getLabel() {
		// A null label falls back to the value's string form, e.g. "null" for a null value.
		return label != null ? label : String.valueOf(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof IFComboBoxItem)) {
			return false;
		}
		// Labels are ignored: two items with the same value are equal whatever their labels.
		return Objects.equals(value, ((IFComboBoxItem<?>) obj).value);
	}

	@Override
	public int hashCode() {
		// Matches equals: only the value counts.
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return getLabel();
	}
}
