package com.calbetra.fk.B.D;

import com.calbetra.fk.B.R.E;
import com.calbetra.fk.B.R.H;
import com.calbetra.fk.B.R.N;
import com.vaadin.flow.shared.Registration;

import java.util.List;
import java.util.Map;

/**
 * The transient model of a case: values by id at the root and in table rows, its translations, its
 * validation and its meta version.
 */
public interface C {

	/** The path of a field relative to a scope (the root {@link #B()} or a row). */
	String A(String id, H scope) throws E;

	/** The value entity at a path (as given by {@link #A(String, H)}). */
	N A(String path) throws E;

	/** The root scope. */
	H B();

	/** The validation of the model. */
	com.calbetra.fk.B.H.B A();

	/** The translations of the model. */
	B D();

	/** The meta version of the model. */
	com.calbetra.core.F C();

	// ---- readable API for components and services

	/** The meta version id, e.g. "lujp2021.1". */
	String getMetaVersion();

	/** True when the id is a field (value, table or label) of the root or of a row. */
	boolean hasField(String id);

	/** The value of a root field; null when empty. Throws IllegalArgumentException for an unknown id. */
	Object getValue(String id);

	/** The value of a field of a scope (root or row). */
	Object getValue(H scope, String id);

	/** Sets a root field; the value is converted to the field's type. Listeners are told when it changes. */
	void setValue(String id, Object value);

	/** Sets a field of a scope (root or row). */
	void setValue(H scope, String id, Object value);

	/**
	 * The Java type of a field: Long, Double, Boolean, String, LocalDate; List for a table; null for a
	 * label-only entity. Throws IllegalArgumentException for an unknown id.
	 */
	Class<?> getValueType(String id);

	/** The German label of an id (field, table or dialog); the id itself when it has none. */
	String getLabel(String id);

	/** The items (value to German label, in order) of the code list of a field, or of a code list by its id; empty if none. */
	Map<String, String> getCodeList(String id);

	/** Whether a field must be filled. */
	boolean isRequired(String id);

	/** Whether the model computes the field (it is then shown read-only). */
	boolean isDerived(String id);

	/** The rows of a table. */
	List<H> getRows(String tableId);

	/** Appends an empty row to a table and returns it. */
	H addRow(String tableId);

	/** Removes a row; the rows after it move up. */
	void removeRow(H row);

	/** Registers a listener told of every change of a value or of a table's rows. */
	Registration addChangeListener(ModelChangeListener listener);
}
