package com.calbetra.fk.A;

import com.calbetra.fk.B.D.TransientModel;

/**
 * Reads and writes values of the root of a model by id.
 */
public interface ModelValueAccessor {

	/** The value of a root field (Long, Double, Boolean, String, LocalDate or null). */
	default Object getModelValue(final TransientModel model, final String id) {
		// Implementors override these defaults only to change how values are read or written;
		// otherwise they go straight to the model.
		return model.getValue(id);
	}

	/** Sets a root field; the value is converted to the field's type (e.g. an Integer count to Long). */
	default void setModelValue(final TransientModel model, final String id, final Object value) {
		model.setValue(id, value);
	}
}
