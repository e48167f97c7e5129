package com.calbetra.fk.B.G;

/**
 * The tools of a model.
 */
public final class ModelTools {

	private final com.calbetra.fk.B.D.FormModel model;

	public ModelTools(final com.calbetra.fk.B.D.FormModel model) {
		this.model = model;
	}

	/** The importers. */
	public ImporterFactory getImporterFactory() {
		// A new factory on each call; it holds nothing but the model.
		return new ImporterFactory(model);
	}
}
