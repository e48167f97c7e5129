package com.calbetra.fk.B.G;

import com.calbetra.fk.impl.G.ImportSource;
import com.calbetra.fk.impl.G.PreviousYearImporter;

/**
 * The importers of a model by source.
 */
public final class ImporterFactory {

	private final com.calbetra.fk.B.D.FormModel model;

	public ImporterFactory(final com.calbetra.fk.B.D.FormModel model) {
		this.model = model;
	}

	/** The importer of a source. */
	public Importer getImporter(final ImportSource source) {
		// A null source throws a NullPointerException from the switch.
		switch (source) {
		case LOCAL_PREVIOUS_YEAR:
			return new PreviousYearImporter(source);
		default:
			// Every source but the previous year fails; the message names the source and the meta
			// version.
			throw new IllegalArgumentException("no importer for " + source + " of " + model.getMetaVersion());
		}
	}
}
