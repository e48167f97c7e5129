package com.calbetra.lujp.ui.annexes;

import com.calbetra.services.B.A;
import com.calbetra.services.D;
import com.vaadin.flow.data.binder.ValidationResult;

import java.io.Serializable;

/**
 * A check on uploaded annex data; the two-argument form accepts every file unless it is
 * overridden.
 */
public interface AnnexFileValidator extends Serializable, A {

	ValidationResult validate(AnnexFileData annexFileData);
	
	default ValidationResult validate(AnnexFileData annexFileData, D service) {
		return ValidationResult.ok();
	}
	
}
