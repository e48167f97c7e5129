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
		final com.calbetra.fk.B.D.A model = service.u();
		values.forEach(model::setValue);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.A(out);
		final ProductMetadata metadata = new ProductMetadata();
		metadata.setName(name);
		service.A(metadata, out.toByteArray());
		service.B(metadata.getProductBinArtifact());
		return metadata;
	}
}
