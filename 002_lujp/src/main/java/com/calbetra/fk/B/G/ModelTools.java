package com.calbetra.fk.B.G;

/**
 * The tools of a model.
 */
public final class ModelTools {

	private final com.calbetra.fk.B.D.A model;

	public ModelTools(final com.calbetra.fk.B.D.A model) {
		this.model = model;
	}

	/** The importers. */
	public ImporterFactory H() {
		return new ImporterFactory(model);
	}
}
