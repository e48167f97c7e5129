package com.calbetra.fk.B.G;

import com.calbetra.fk.B.D.FormModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * Copies data from a stream into a model.
 */
public interface Importer {

	/**
	 * Imports the data into the model.
	 *
	 * @param model the target model
	 * @param data the data (already decrypted)
	 * @param onlyIds when not null, only these ids (fields or tables) are taken over
	 * @param excludedIds when not null, these ids are not taken over (besides the definition's exclusions)
	 * @return the ids or paths that were not taken over
	 */
	java.util.List<String> importData(FormModel model, InputStream data, Set<String> onlyIds, Set<String> excludedIds)
			throws UnreadableImportException, ImportFailedException, WrongTaxYearException, IOException;
}
