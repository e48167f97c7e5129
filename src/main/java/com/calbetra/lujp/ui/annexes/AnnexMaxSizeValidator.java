/*
 * Rejects an annex whose stored content length exceeds a maximum. The error message is built from
 * a pattern by replacing {0} with the size.
 */
package com.calbetra.lujp.ui.annexes;

import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.Objects;

public final class AnnexMaxSizeValidator implements AnnexFileValidator {

	private static final long serialVersionUID = -2729150082048152992L;
	
	private final SerializableFunction<Long, String> messageProvider;
	private final Long maxAllowedSize;

	public AnnexMaxSizeValidator(String errorMessagePattern, Long maxAllowedSize) {
		Objects.requireNonNull(errorMessagePattern, "error message cannot be null");
		// Every {0} occurrence is replaced, so "Too big: {0}" with size 1001 gives "Too big:
		// 1001".
		this.messageProvider = (size) -> errorMessagePattern.replace("{0}", String.valueOf(size));
		this.maxAllowedSize = maxAllowedSize;
 	}
	
	@Override
	public final ValidationResult validate(AnnexFileData annexFileData) {
		return toResult(annexFileData.getContentLength(), isValid(annexFileData.getContentLength()));
	}
	
	private final boolean isValid(Long length) {
		var result = false;
		// Sizes equal to the maximum pass. With a maximum of 1000, a length of 1000 is valid and
		// 1001 fails.
		if (maxAllowedSize.compareTo(length) >= 0) {
			result = true;
		}
		return result;
	}
	
	private final ValidationResult toResult(Long size, boolean valid) {
		return valid ? ValidationResult.ok() : ValidationResult.error(getMessage(size));
	}
	
	private String getMessage(Long size) {
		return messageProvider.apply(size);
	}

}
