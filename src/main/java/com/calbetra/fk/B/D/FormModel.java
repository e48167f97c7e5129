package com.calbetra.fk.B.D;

import com.calbetra.fk.B.G.ModelTools;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The full model of a case: a transient model that can be stored.
 */
public interface FormModel extends TransientModel {

	/** Writes the whole model (values and table rows) to the stream; read it back with {@code DefaultFormModel.read}. */
	void write(OutputStream out) throws IOException;

	/** The tools of the model (importers). */
	ModelTools getModelTools();
}
