/*
 * Checks through the service whether a product with the sanitized upload name already exists at
 * the upload's location. Only the two-argument validate does this check; the one-argument validate
 * always returns ok, so the check runs only when a caller passes the service, as
 * ImportUpload.validate does in its second pass.
 */
package com.calbetra.lujp.ui.csmngr.csimport;

import com.calbetra.services.C.FileNameSanitizer;
import com.calbetra.services.ApplicationService;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.Objects;
import java.util.logging.Level;

/**
 * Validate if file already exists<br>
 * validates an {@link ImportData}
 *
 */
public class ImportUniqueFileValidator implements ImportDataValidator {

	private static final long serialVersionUID = 8302615851768922309L;

	private final SerializableFunction<String, String> messageProvider;

	public ImportUniqueFileValidator(final String errorMessage) {
		Objects.requireNonNull(errorMessage, "error message cannot be null");
		messageProvider = value -> errorMessage.replace("{0}", String.valueOf(value));
	}

	@Override
	public final ValidationResult validate(final ImportData importData) {

		// Returning ok keeps this check out of ImportUpload's first pass, which calls each
		// validator without the service.
		return ValidationResult.ok();
	}

	@Override
	public final ValidationResult validate(final ImportData importData, final ApplicationService services) {
		// The error message shows the raw file name, while the lookup uses the sanitized name.
		return this.toResult(importData.getFileName(), isValid(importData.getFileName(), importData.getLocation(), services));
	}

	private final boolean isValid(final String fileName, final String location, final ApplicationService services) {
		boolean result = false;
		try {
			// An existing product leaves the result false; any exception, including one from a
			// null service, is logged at INFO and also leaves it false, so the upload is rejected.
			if(!services.findProduct(FileNameSanitizer.sanitize(fileName), location).isPresent()) {
				result = true;
			}
		} catch (Exception e) {
			getLogger().log(Level.INFO, String.format(
					"%s#isValid: error when verifying if product already exists: %s",
					this.getClass().getSimpleName(), fileName), e);
		}
		return result;
	}

	private final ValidationResult toResult(final String value, final boolean result) {
		return result ? ValidationResult.ok() : ValidationResult.error(getMessage(value));
	}

	private String getMessage(final String value) {
		return messageProvider.apply(value);
	}
}
