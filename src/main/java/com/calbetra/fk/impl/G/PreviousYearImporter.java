package com.calbetra.fk.impl.G;

import com.calbetra.fk.B.G.ImportFailedException;
import com.calbetra.fk.B.G.UnreadableImportException;
import com.calbetra.fk.B.G.WrongTaxYearException;
import com.calbetra.fk.B.G.Importer;
import com.calbetra.fk.impl.D.ImportDefinitions.ImportDefinition;
import com.calbetra.fk.impl.D.StoredModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Takes the values of a previous year's case file into a new model: every value whose id the new
 * definition knows with a fitting type, except the ids the import definition excludes. The file
 * must be of the tax period before the model's.
 */
public final class PreviousYearImporter implements Importer {

	private final ImportSource source;

	public PreviousYearImporter(final ImportSource source) {
		this.source = source;
	}

	@Override
	public List<String> importData(final com.calbetra.fk.B.D.FormModel target, final InputStream data, final Set<String> onlyIds,
			final Set<String> excludedIds) throws UnreadableImportException, ImportFailedException, WrongTaxYearException, IOException {
		// Only this model type offers fill and the import definitions.
		if (!(target instanceof com.calbetra.fk.impl.D.AbstractFormModel)) {
			throw new ImportFailedException("unknown model implementation " + target, null);
		}
		final com.calbetra.fk.impl.D.AbstractFormModel model = (com.calbetra.fk.impl.D.AbstractFormModel) target;
		final ImportDefinition importDefinition = model.getImportDefinitions().getImportDefinition(source.getDefinitionName());
		final StoredModel stored;
		try {
			stored = StoredModel.read(data);
		}
		catch (IOException e) {
			// A GeneralSecurityException anywhere in the cause chain counts as a decryption
			// failure.
			if (isDecryptionFailure(e)) {
				throw new UnreadableImportException("the import data cannot be decrypted", true, e);
			}
			throw new UnreadableImportException("the import data is no case file", false, e);
		}
		final Object year = stored.values.get("taxPeriod");
		// A model of 2024 with an offset of -1 expects 2023.
		final long expected = model.getDefinition().getTaxPeriod() + importDefinition.getTaxPeriodOffset();
		// taxPeriod must have been stored as a Long. A missing value is reported with null as its
		// year text.
		if (!(year instanceof Long) || (Long) year != expected) {
			// the year as text, so that messages show it without digit grouping
			throw new WrongTaxYearException(String.format("the case file is of tax period %s, expected %d", year, expected),
					year != null ? String.valueOf(year) : null);
		}
		// Copied so that adding ids leaves the import definition's set unchanged.
		final Set<String> excluded = new HashSet<>(importDefinition.getExcludedIds());
		// the new model keeps its own tax period
		excluded.add("taxPeriod");
		if (excludedIds != null) {
			excluded.addAll(excludedIds);
		}
		final List<String> skipped = new ArrayList<>();
		// A null onlyIds takes every id. Otherwise each unlisted root value and each unlisted
		// table is excluded; a table counts as a whole.
		if (onlyIds != null) {
			for (final String id : new ArrayList<>(stored.values.keySet())) {
				if (!onlyIds.contains(id)) {
					excluded.add(id);
				}
			}
			for (final Map.Entry<String, ?> t : stored.tables.entrySet()) {
				if (!onlyIds.contains(t.getKey())) {
					excluded.add(t.getKey());
				}
			}
		}
		try {
			skipped.addAll(model.fill(stored, excluded));
		}
		catch (RuntimeException e) {
			throw new ImportFailedException("the import failed", e);
		}
		// Reached only when fill returned without throwing.
		model.fireReplaced();
		return skipped;
	}

	private static boolean isDecryptionFailure(final Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof java.security.GeneralSecurityException) {
				return true;
			}
		}
		return false;
	}
}
