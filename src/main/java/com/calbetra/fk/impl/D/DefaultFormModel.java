package com.calbetra.fk.impl.D;

import com.calbetra.fk.B.D.ModelChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

/**
 * The model of a case. Make a new one with {@link #create(String)}, read a stored one with
 * {@link #read(InputStream)}.
 */
public class DefaultFormModel extends AbstractFormModel {

	private static final long serialVersionUID = 1L;

	protected DefaultFormModel(final ModelDefinition definition) {
		super(definition);
	}

	/** A new, empty model of a meta version (defaults set, e.g. taxPeriod). */
	public static DefaultFormModel create(final String metaVersion) {
		return new DefaultFormModel(com.calbetra.core.MetaVersions.definition(metaVersion));
	}

	/** A new, empty model of the current meta version. */
	public static DefaultFormModel create() {
		return create(com.calbetra.core.MetaVersions.getCurrent().getId());
	}

	/** Reads a model written by {@code write(OutputStream)}; IOException when the bytes are none or the meta version is unknown. */
	public static DefaultFormModel read(final InputStream in) throws IOException {
		final StoredModel stored = StoredModel.read(in);
		// The null check comes first, so a stored model with no meta version is rejected with the
		// same IOException as one with an unlisted version.
		if (stored.metaVersion == null || !com.calbetra.core.MetaVersions.getIds().contains(stored.metaVersion)) {
			throw new IOException("unknown meta version " + stored.metaVersion);
		}
		// The model is created from its meta version first, so that version's defaults exist
		// before the stored values are filled in.
		final DefaultFormModel model = create(stored.metaVersion);
		model.fill(stored, null);
		model.setVisitedDialogs(stored.visited);
		return model;
	}

	/** Reads a stored model and tells a listener of its changes (convenience for the services). */
	public static DefaultFormModel read(final InputStream in, final ModelChangeListener listener) throws IOException {
		// The listener is added only after reading, so filling in the stored values does not
		// notify it.
		final DefaultFormModel model = read(in);
		if (listener != null) {
			model.addChangeListener(listener);
		}
		return model;
	}

	/** The properties of the model's meta version (the {@code [properties]} section). */
	public ModelProperties getModelProperties() {
		// A new copy is built on each call, so changes to the returned properties never reach the
		// definition.
		return new ModelProperties(getDefinition().getProperties());
	}

	/** The properties of a model: {@code getValue(key)} gives a value or null. */
	public static final class ModelProperties extends Properties {

		private static final long serialVersionUID = 1L;

		ModelProperties(final Map<String, String> values) {
			// Properties is a Hashtable, so a null key or value here would throw a
			// NullPointerException.
			putAll(values);
		}

		/** The value of a key, or null. */
		public String getValue(final String key) {
			return getProperty(key);
		}
	}
}
