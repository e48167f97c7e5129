/*
 * Rejects uploads whose content length is not strictly above the configured minimum. The error
 * message gets the actual length in place of "{0}".
 */
package com.calbetra.lujp.ui.csmngr.csimport;

import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.Objects;

/**
 * Validates minimum size of uploaded {@link ImportData}
 *
 */
public final class ImportMinSizeValidator implements ImportDataValidator {

	private static final long serialVersionUID = 4715812533418879266L;

	private final Long minAllowedSize;
	private final SerializableFunction<Long, String> messageProvider;

	public ImportMinSizeValidator(final String errorMessage, final Long minAllowedSize) {
		Objects.requireNonNull(errorMessage, "error message cannot be null");
		messageProvider = value -> errorMessage.replace("{0}", String.valueOf(value));
		this.minAllowedSize = minAllowedSize;
	}

	@Override
	public final ValidationResult validate(final ImportData importData) {
		return this.toResult(importData.getContentLength(),
				isValid(importData.getContentLength()));
	}

	private final boolean isValid(final Long contentLength) {
		boolean result = false;
		// Strictly greater: with a minimum of 0, a length of 0 fails and 1 passes, so an empty
		// file or an unset length is rejected.
		if (minAllowedSize.compareTo(contentLength) < 0) {
			result = true;
		}
		return result;
	}

	private final ValidationResult toResult(final Long value, final boolean result) {
		return result ? ValidationResult.ok() : ValidationResult.error(getMessage(value));
	}

	private String getMessage(final Long value) {
		return messageProvider.apply(value);
	}
}
