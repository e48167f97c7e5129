/*
 * Rejects annex files whose content length is not positive: validate reads the length, isValid
 * compares it with zero, and toResult turns a failure into an error whose message is the
 * constructor's template with each "{0}" replaced by that length.
 */
package com.calbetra.lujp.ui.annexes;

import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.Objects;

/**
 * A custom {@link AnnexFileValidator} that rejects annex files without content.
 */
public final class AnnexMinSizeValidator implements AnnexFileValidator {

	private static final long serialVersionUID = -2729150082048152992L;

	/**
	 * Built once in the constructor; for example, template "Size {0}" with length 0 gives "Size
	 * 0".
	 */
	private final SerializableFunction<Long, String> messageProvider;

	public AnnexMinSizeValidator(String message) {
		Objects.requireNonNull(message, "error message cannot be null");
		this.messageProvider = contentLength -> {
            return message.replace("{0}", String.valueOf(contentLength));
        };
	}

	@Override
	public final ValidationResult validate(AnnexFileData file){
		return toResult(file.getContentLength(), isValid(file.getContentLength()));
	}

	private final boolean isValid(Long contentLength) {
		boolean isValid = false;
		// Only lengths strictly greater than zero pass, so an empty file of length 0 fails.
		if(Long.valueOf(0l).compareTo(contentLength) < 0){
			isValid = true;
		}
		return isValid;
	}
	
	private final ValidationResult toResult(Long contentLength, boolean isValid) {
		return isValid ?
				ValidationResult.ok() :
					ValidationResult.error(getMessage(contentLength));
	}

	private String getMessage(Long contentLength){
		return messageProvider.apply(contentLength);
	}

}
