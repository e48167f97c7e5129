package com.calbetra.component.radiobutton;

import com.calbetra.component.context.IFRowScope;
import com.vaadin.flow.component.Component;

import java.io.Serializable;
import java.util.Objects;

/**
 * One option of an {@link IFRadioButtonGroup}: the value it stores in the model and the i18n key of
 * its caption. Two options are equal when their values are.
 *
 * @param <T> the value type
 */
public class IFRadioButton<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private final T value;

	private final String labelKey;

	public IFRadioButton(T value, String labelKey) {
		this.value = value;
		this.labelKey = labelKey;
	}

	/** The value stored in the model when the option is chosen. */
	public T getValue() {
		return value;
	}

	/** The caption, translated for the component's locale (may hold markup). */
	public String getCaption(Component component) {
		// The last argument is the key itself, or the value's text (e.g. "true") when there is no
		// key.
		return IFRowScope.translate(component, labelKey, labelKey != null ? labelKey : String.valueOf(value));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The classes must match exactly, so an option and a subclass option with the same value
		// are not equal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return Objects.equals(value, ((IFRadioButton<?>) obj).value);
	}

	@Override
	public int hashCode() {
		// Matches equals; a null value hashes to 0.
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
