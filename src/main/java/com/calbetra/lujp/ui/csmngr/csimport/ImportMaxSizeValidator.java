/*
 * Rejects uploads whose content length is above the configured maximum. The error message gets the
 * actual length in place of "{0}".
 */
package com.calbetra.lujp.ui.csmngr.csimport;

import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.Objects;

/**
 * Validates maximum size of uploaded file
 *
 */
public final class ImportMaxSizeValidator implements ImportDataValidator {

	private static final long serialVersionUID = -4989128798991456240L;

	private final Long maxAllowedSize;
	private final SerializableFunction<Long, String> messageProvider;

	public ImportMaxSizeValidator(final String errorMessage, final Long maxAllowedSize) {
		Objects.requireNonNull(errorMessage, "error message cannot be null");
		messageProvider = value -> errorMessage.replace("{0}", String.valueOf(value));
		this.maxAllowedSize = maxAllowedSize;
	}

	@Override
	public final ValidationResult validate(final ImportData importData) {
		// Uses the content length set on ImportData by the caller, boxed to Long for the
		// comparison.
		return this.toResult(importData.getContentLength(),
				isValid(importData.getContentLength()));
	}

	private final boolean isValid(final Long contentLength) {
		boolean result = false;
		// The limit is inclusive: with a maximum of 100, a length of 100 passes and 101 fails with
		// a message showing 101.
		if (maxAllowedSize.compareTo(contentLength) >= 0) {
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
