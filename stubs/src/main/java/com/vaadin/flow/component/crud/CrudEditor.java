// Stand-in for com.vaadin.flow.component.crud.CrudEditor of Vaadin's commercial Crud
// (vaadin-crud-flow, licence checked), which is not used. Only the members the program and the
// stand-in Crud call.
package com.vaadin.flow.component.crud;

import com.vaadin.flow.component.Component;

import java.io.Serializable;

/**
 * The editor of a {@link Crud}: shows one item in a form and writes the changes back to it.
 */
public interface CrudEditor<E> extends Serializable {

	/** Shows the item in the editor. */
	default void setItem(E item) {
		setItem(item, false);
	}

	/** Shows the item in the editor, validating the form at once if asked. */
	void setItem(E item, boolean validate);

	E getItem();

	/** Empties the editor. */
	void clear();

	/** Validates the form; true when all is valid. */
	boolean validate();

	/** Writes the form's values to the item. */
	void writeItemChanges();

	/** The form. */
	Component getView();

	/** Whether the form was changed since the item was set. */
	boolean isDirty();
}
