/*
 * Accepts an upload only if the extension of its file name, with a dot put in front, is in the
 * accepted list. Otherwise it returns an error whose message template has "{0}" replaced by that
 * extension.
 */
package com.calbetra.lujp.ui.csmngr.csimport;

import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import org.apache.commons.io.FilenameUtils;

/**
 * Validator for import data format (file extension)<br>
 * validates an {@link ImportData}
 *
 */
public final class ImportExtensionValidator implements ImportDataValidator {

	private static final long serialVersionUID = -26204341212264585L;

	private final List<String> acceptedExtensions;
	private final SerializableFunction<String, String> messageProvider;

	public ImportExtensionValidator(final String errorMessage, final List<String> acceptedExtensions) {
		Objects.requireNonNull(errorMessage, "error message cannot be null");
		// Every "{0}" is replaced, e.g. "Type {0} not allowed" with "exe" gives "Type exe not
		// allowed".
		messageProvider = value -> errorMessage.replace("{0}", String.valueOf(value));
		this.acceptedExtensions = acceptedExtensions;
	}

	@Override
	public final ValidationResult validate(final ImportData importData) {
		String determinedExtension = null;
		try {
			// getExtension returns the text after the last dot without the dot, e.g. "data.tar.gz"
			// gives "gz" and a name without a dot gives ""; if it throws, the extension stays
			// null.
			determinedExtension = FilenameUtils.getExtension(importData.getFileName());
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, String.format("%s#validate: failed validation for: %s",
					this.getClass().getSimpleName(), importData.getFileName()), e);
		}
		return this.toResult(determinedExtension, isValid(determinedExtension));
	}

	private final boolean isValid(final String extension) {
		boolean result = false;
		// The list must hold entries like ".csv"; "report.csv" is checked as ".csv", a name
		// without a dot as "." and a null extension as ".null".
		if (acceptedExtensions.contains("." + extension)) {
			result = true;
		}
		return result;
	}

	private final ValidationResult toResult(final String extension, final boolean result) {
		return result ? ValidationResult.ok() : ValidationResult.error(getMessage(extension));
	}

	private String getMessage(final String value) {
		return messageProvider.apply(value);
	}
}
