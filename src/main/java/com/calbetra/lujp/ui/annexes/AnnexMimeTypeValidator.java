/*
 * Detects an annex's MIME type from its bytes, records the detected type on the file data, and
 * accepts the file only if the type is in the given list. Otherwise the error message is the
 * pattern with {0} replaced by the type.
 */
package com.calbetra.lujp.ui.annexes;

import com.calbetra.services.C.MimeTypeDetector;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

public final class AnnexMimeTypeValidator implements AnnexFileValidator {

	private static final long serialVersionUID = -2729150082048152992L;
	
	private final SerializableFunction<String, String> messageProvider;
	private final List<String> acceptedMimeTypes;

	public AnnexMimeTypeValidator(String errorMessagePattern, List<String> acceptedMimeTypes) {
		Objects.requireNonNull(errorMessagePattern, "error message cannot be null");
		this.messageProvider = (mimeType) -> errorMessagePattern.replace("{0}", String.valueOf(mimeType));
		this.acceptedMimeTypes = acceptedMimeTypes;
 	}
	
	@Override
	public final ValidationResult validate(AnnexFileData annexFileData) {
		String mimeType = null;
		// A detection failure is logged and not rethrown. The type then stays null and the
		// recorded type is left as it was, and a rejection message shows "null".
		try {
			mimeType = getMimeType(annexFileData);
			annexFileData.setDeterminedMimeType(mimeType);
		} catch (Exception e) {
			getLogger().log(Level.SEVERE, String.format("%s#validate: failed validation for %s", getClass().getSimpleName(), annexFileData.getFileName()), e);
		}
		return toResult(mimeType, isValid(mimeType));
	}
	
	private final boolean isValid(String mimeType) {
		var result = false;
		if (acceptedMimeTypes.contains(mimeType)) {
			result = true;
		}
		return result;
	}
	
	private final String getMimeType(AnnexFileData annexFileData) throws Exception {
		// Reads from a fresh stream over the buffered bytes, so detection does not use up the
		// upload data.
		return new MimeTypeDetector().detect(annexFileData.getInputStream(), null);
	}
	
	private final ValidationResult toResult(String mimeType, boolean valid) {
		return valid ? ValidationResult.ok() : ValidationResult.error(getMessage(mimeType));
	}
	
	private String getMessage(String mimeType) {
		return messageProvider.apply(mimeType);
	}

}
