/*
 * Checks the current number of stored annexes, read from the shared Services instance, against a
 * maximum fixed at construction; the file passed to validate is not examined. isValid asks the
 * services for the annex count, and toResult maps a failure to an error whose message substitutes
 * the maximum for each "{0}" in the template.
 */
package com.calbetra.lujp.ui.annexes;

import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.vaadin.flow.data.binder.ValidationResult;
import com.vaadin.flow.function.SerializableFunction;

import java.util.Objects;
import java.util.logging.Level;

/**
 * A custom {@link AnnexFileValidator} that validates the current total number of annexes
 * against a maximum allowed number of annexes.
 */
public final class AnnexTotalNumberValidator implements AnnexFileValidator {

	private static final long serialVersionUID = -9209797455943904388L;

	private final SerializableFunction<Integer, String> messageProvider;
	private final Integer maxAllowedNumber;

	public AnnexTotalNumberValidator(String message, Integer maxAllowedNumber) {
		Objects.requireNonNull(message, "error message cannot be null");
		this.messageProvider = maxNumber -> {
            return message.replace("{0}", String.valueOf(maxNumber));
        };
        this.maxAllowedNumber = maxAllowedNumber;
	}

	/**
	 * Actual validation takes place on the current annex total number.
	 */
	@Override
	public final ValidationResult validate(AnnexFileData file){
		return toResult(maxAllowedNumber, isValid(Services.getInstance()));
	}

	private final boolean isValid(ApplicationService services) {
		boolean isValid = false;

		// Any exception while reading the count is logged and leaves isValid false, so the check
		// fails and the error is reported.
		try{
			// The comparison is strict: with a maximum of 5, a count of 4 passes and 5 fails,
			// leaving room for one more annex.
			if(services
					.getAnnexCount() < maxAllowedNumber){
				isValid = true;
			}
		}catch(Exception e){
			getLogger().log(Level.INFO, String.format("%s#isValid: error when verifying if total number of annexes is exceeded"
					, getClass().getSimpleName()), e);
		}

		return isValid;
	}

	private final ValidationResult toResult(Integer maxNumber, boolean isValid) {
		return isValid ?
				ValidationResult.ok() :
					ValidationResult.error(getMessage(maxNumber));
	}

	private String getMessage(Integer maxNumber){
		return messageProvider.apply(maxNumber);
	}

}
