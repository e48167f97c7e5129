package com.calbetra.fk.B.G;

import com.calbetra.fk.impl.G.E;
import com.calbetra.fk.impl.G.PreviousYearImporter;

/**
 * The importers of a model by source.
 */
public final class ImporterFactory {

	private final com.calbetra.fk.B.D.A model;

	public ImporterFactory(final com.calbetra.fk.B.D.A model) {
		this.model = model;
	}

	/** The importer of a source. */
	public Importer A(final E source) {
		switch (source) {
		case LOCAL_PREVIOUS_YEAR:
			return new PreviousYearImporter(source);
		default:
			throw new IllegalArgumentException("no importer for " + source + " of " + model.getMetaVersion());
		}
	}
}
