package com.calbetra.fk.B.H;

import com.calbetra.fk.impl.D.Validator;

import java.io.Serializable;
import java.util.List;

/**
 * The validation of a model.
 */
public final class B implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Validator validator;

	public B(final Validator validator) {
		this.validator = validator;
	}

	/**
	 * Validates. A null scope validates the whole model (its visible dialogs); a dialog id validates
	 * that dialog only.
	 */
	public ValidationResult A(final Object scope) {
		if (scope == null) {
			return new ValidationResult(validator.validate());
		}
		return new ValidationResult(validator.validate(scope.toString()));
	}

	/** The number of entries of a severity in a list of entries. */
	public int A(final A severity, final List<?> entries) {
		int count = 0;
		if (entries != null) {
			for (final Object entry : entries) {
				if (entry instanceof F && ((F) entry).A() == severity) {
					count++;
				}
			}
		}
		return count;
	}
}
