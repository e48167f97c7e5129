package com.calbetra.fk.B.H;

import com.calbetra.fk.impl.D.Validator;

import java.io.Serializable;
import java.util.List;

/**
 * The validation of a model.
 */
public final class ModelValidation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Validator validator;

	public ModelValidation(final Validator validator) {
		this.validator = validator;
	}

	/**
	 * Validates. A null scope validates the whole model (its visible dialogs); a dialog id validates
	 * that dialog only.
	 */
	public ValidationResult validate(final Object scope) {
		if (scope == null) {
			return new ValidationResult(validator.validate());
		}
		// Any scope other than null is taken as a dialog id via toString().
		return new ValidationResult(validator.validate(scope.toString()));
	}

	/** The number of entries of a severity in a list of entries. */
	public int countEntries(final Severity severity, final List<?> entries) {
		int count = 0;
		if (entries != null) {
			for (final Object entry : entries) {
				// Entries that are no ValidationEntry are not counted; a null list counts 0.
				if (entry instanceof ValidationEntry && ((ValidationEntry) entry).getSeverity() == severity) {
					count++;
				}
			}
		}
		return count;
	}
}
