package com.calbetra.component;

/**
 * A component bound to an entity (field, table or label) of the form model, e.g. to find the
 * panel that holds a field.
 */
public interface IFHasEntity {

	/** The id of the model entity the component shows. */
	String getModelId();
}
