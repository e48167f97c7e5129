package com.calbetra.lujp.ui.csmngr.csimport;

import com.calbetra.services.logging.Loggable;
import com.calbetra.services.ApplicationService;
import com.vaadin.flow.data.binder.ValidationResult;

import java.io.Serializable;

/**
 * Validator for {@link ImportData} formats
 *
 */
public interface ImportDataValidator extends Serializable, Loggable {

	/**
	 * validate import data
	 * @param importData
	 * @return ValidationResult (ok|error)
	 */
	ValidationResult validate(ImportData importData);

	/**
	 * Hook for checks that need services. The default passes, so validators that do not override
	 * it add no error in the second pass of ImportUpload.validate.
	 */
	default ValidationResult validate(ImportData importData, ApplicationService services) {
		return ValidationResult.ok();
	}

}
