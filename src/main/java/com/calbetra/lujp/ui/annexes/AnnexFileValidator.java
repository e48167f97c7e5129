/*
 * Contract for checks on an uploaded annex. Implementations supply the one-argument check, and the
 * overload that also takes a service accepts everything unless it is overridden.
 */
package com.calbetra.lujp.ui.annexes;

import com.calbetra.services.logging.Loggable;
import com.calbetra.services.ApplicationService;
import com.vaadin.flow.data.binder.ValidationResult;

import java.io.Serializable;

public interface AnnexFileValidator extends Serializable, Loggable {

	ValidationResult validate(AnnexFileData annexFileData);
	
	default ValidationResult validate(AnnexFileData annexFileData, ApplicationService service) {
		return ValidationResult.ok();
	}
	
}
