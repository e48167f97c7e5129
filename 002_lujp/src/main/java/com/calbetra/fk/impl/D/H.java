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
public class H extends A {

	private static final long serialVersionUID = 1L;

	protected H(final ModelDefinition definition) {
		super(definition);
	}

	/** A new, empty model of a meta version (defaults set, e.g. taxPeriod). */
	public static H create(final String metaVersion) {
		return new H(com.calbetra.core.D.definition(metaVersion));
	}

	/** A new, empty model of the current meta version. */
	public static H create() {
		return create(com.calbetra.core.D.G().G());
	}

	/** Reads a model written by {@code A(OutputStream)}; IOException when the bytes are none or the meta version is unknown. */
	public static H read(final InputStream in) throws IOException {
		final StoredModel stored = StoredModel.read(in);
		if (stored.metaVersion == null || !com.calbetra.core.D.F().contains(stored.metaVersion)) {
			throw new IOException("unknown meta version " + stored.metaVersion);
		}
		final H model = create(stored.metaVersion);
		model.fill(stored, null);
		model.A(stored.visited);
		return model;
	}

	/** Reads a stored model and tells a listener of its changes (convenience for the services). */
	public static H read(final InputStream in, final ModelChangeListener listener) throws IOException {
		final H model = read(in);
		if (listener != null) {
			model.addChangeListener(listener);
		}
		return model;
	}

	/** The properties of the model's meta version (the {@code [properties]} section). */
	public ModelProperties F() {
		return new ModelProperties(getDefinition().getProperties());
	}

	/** The properties of a model: {@code G(key)} gives a value or null. */
	public static final class ModelProperties extends Properties {

		private static final long serialVersionUID = 1L;

		ModelProperties(final Map<String, String> values) {
			putAll(values);
		}

		/** The value of a key, or null. */
		public String G(final String key) {
			return getProperty(key);
		}
	}
}
