package com.calbetra.lujp;

import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.ProductMetadata;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/** Creates and opens a case of a legal entity type over the real services. */
final class WizardTestSupport {

	private WizardTestSupport() {
	}

	/** Stores a new case with the given values and opens it; returns its metadata. */
	static ProductMetadata openCase(String name, Map<String, Object> values) throws Exception {
		final ApplicationService service = Services.getInstance();
		final com.calbetra.fk.B.D.FormModel model = service.createModel();
		values.forEach(model::setValue);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The model is written to bytes so createProduct stores it as a saved case.
		model.write(out);
		final ProductMetadata metadata = new ProductMetadata();
		metadata.setName(name);
		service.createProduct(metadata, out.toByteArray());
		// Opening the stored product makes its model the current one, which callers read through
		// getCurrentModel.
		service.openProduct(metadata.getProductBinArtifact());
		return metadata;
	}
}
