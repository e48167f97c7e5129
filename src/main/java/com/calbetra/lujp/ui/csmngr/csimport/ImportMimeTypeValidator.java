/*
 * Detects the MIME type from the upload's content and stores it on the ImportData. The upload
 * passes only if the detected type is in the accepted list.
 */
package com.calbetra.lujp.ui.csmngr.csimport;

import com.calbetra.services.C.MimeTypeDetector;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

/**
 * Validator for mime type checks
 *
 */
public class ImportMimeTypeValidator implements ImportDataValidator {

	private static final long serialVersionUID = -2729150082048152992L;

	private final List<String> acceptedMimeTypes;
	private final SerializableFunction<String, String> messageProvider;

	public ImportMimeTypeValidator(final String errorMessage, final List<String> acceptedMimeTypes) {
		Objects.requireNonNull(errorMessage, "error message cannot be null");
		messageProvider = value -> errorMessage.replace("{0}", String.valueOf(value));
		this.acceptedMimeTypes = acceptedMimeTypes;
	}

	@Override
	public final ValidationResult validate(final ImportData importData) {
		String determinedMimeType = null;
		try {
			// The type is stored only after detection succeeds; if detection fails, null is
			// checked instead, which fails unless the list contains null, and the message shows
			// "null".
			determinedMimeType = getMimeType(importData);
			importData.setDeterminedMimeType(determinedMimeType);
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, String.format("%s#validate: failed validation for %s",
					this.getClass().getSimpleName(), importData.getFileName()), e);
		}
		return this.toResult(determinedMimeType, isValid(determinedMimeType));
	}

	private final boolean isValid(final String determinedMimeType) {
		boolean result = false;
		// List.contains uses exact string equality, so a detected type is accepted only if the
		// same text is in the list.
		if (acceptedMimeTypes.contains(determinedMimeType)) {
			result = true;
		}
		return result;
	}

	private final String getMimeType(final ImportData importData) throws Exception {
		// The content comes from ImportData.getInputStream, so a file-backed upload needs its path
		// set before validation, and an unsupported buffer is detected from empty content.
		return new MimeTypeDetector()
				.detect(importData.getInputStream(), null);
	}

	private final ValidationResult toResult(final String mimeType, final boolean result) {
		return result ? ValidationResult.ok() : ValidationResult.error(getMessage(mimeType));
	}

	private String getMessage(final String value) {
		return messageProvider.apply(value);
	}
}
