package com.calbetra.fk.B.D;

import com.calbetra.fk.B.R.UnresolvedPathException;
import com.calbetra.fk.B.R.ModelEntity;
import com.calbetra.fk.B.R.ValueEntity;
import com.vaadin.flow.shared.Registration;

import java.util.List;
import java.util.Map;

/**
 * The transient model of a case: values by id at the root and in table rows, its translations, its
 * validation and its meta version.
 */
public interface TransientModel {

	/** The path of a field relative to a scope (the root {@link #getRoot()} or a row). */
	String getPath(String id, ModelEntity scope) throws UnresolvedPathException;

	/** The value entity at a path (as given by {@link #getPath(String, ModelEntity)}). */
	ValueEntity getValueEntity(String path) throws UnresolvedPathException;

	/** The root scope. */
	ModelEntity getRoot();

	/** The validation of the model. */
	com.calbetra.fk.B.H.ModelValidation getValidation();

	/** The translations of the model. */
	ModelTranslations getTranslations();

	/** The meta version of the model. */
	com.calbetra.core.MetaVersion getMetaVersionInfo();

	// ---- fields, values and rows, for components and services

	/** The meta version id, e.g. "lujp2021.1". */
	String getMetaVersion();

	/** True when the id is a field (value, table or label) of the root or of a row. */
	boolean hasField(String id);

	/** The value of a root field; null when empty. Throws IllegalArgumentException for an unknown id. */
	Object getValue(String id);

	/** The value of a field of a scope (root or row). */
	Object getValue(ModelEntity scope, String id);

	/** Sets a root field; the value is converted to the field's type. Listeners are told when it changes. */
	void setValue(String id, Object value);

	/** Sets a field of a scope (root or row). */
	void setValue(ModelEntity scope, String id, Object value);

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
	List<ModelEntity> getRows(String tableId);

	/** Appends an empty row to a table and returns it. */
	ModelEntity addRow(String tableId);

	/** Removes a row; the rows after it move up. */
	void removeRow(ModelEntity row);

	/** Registers a listener told of every change of a value or of a table's rows. */
	Registration addChangeListener(ModelChangeListener listener);
}
