package com.calbetra.lujp2021.B;

import com.calbetra.fk.impl.D.DefaultFormModel.ModelProperties;

import java.io.Serializable;

/**
 * Reads settings (such as the end-points of the outside services) from the properties of the
 * model. A Java system property of the same name overrides the model's value, so that a test or a
 * local run can point the program at another server.
 */
public final class ModelSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ModelProperties properties;

	private ModelSettings(ModelProperties properties) {
		this.properties = properties;
	}

	public static ModelSettings of(ModelProperties properties) {
		return new ModelSettings(properties);
	}

	/** The value of a key, trimmed; null when neither a system property nor the model has it. */
	public String get(String key) {
		String value = System.getProperty(key);
		// A blank system property counts as unset, so "  " falls back to the model's value.
		if ((value == null || value.trim().isEmpty()) && properties != null) {
			value = properties.getValue(key);
		}
		// Blank model values also read as null, so callers only test for null.
		return value == null || value.trim().isEmpty() ? null : value.trim();
	}
}
