package com.calbetra.fk.B.R;

import com.calbetra.fk.impl.D.AbstractFormModel;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An entity of the model: the root, or one row of a table. Ids given to it are relative to it.
 */
public final class ModelEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AbstractFormModel model;
	private final String tableId;
	private int index;
	/**
	 * A TreeMap, so values are kept sorted by id in getValues and in the stored form. Null values
	 * are never kept (see rawPut).
	 */
	final Map<String, Object> values = new TreeMap<>();

	/** Made by the model only. */
	public ModelEntity(final AbstractFormModel model, final String tableId, final int index) {
		this.model = model;
		this.tableId = tableId;
		// The index must match the row's place in its table; removeRow renumbers the rows after a
		// removal.
		this.index = index;
	}

	public AbstractFormModel getModel() {
		return model;
	}

	/** The table of the row, or null for the root. */
	public String getTableId() {
		return tableId;
	}

	public boolean isRoot() {
		return tableId == null;
	}

	/** The index of the row in its table (0 for the root). */
	public int getIndex() {
		return index;
	}

	/** The path of the entity: "" for the root, "table[index]" for a row. */
	public String getPath() {
		// Example: table "branches" at index 2 gives "branches[2]".
		return tableId == null ? "" : String.format("%s[%d]", tableId, index);
	}

	/** The path of a field of the entity. */
	public String pathOf(final String id) {
		// Example: "X_FIRMA" on the root and "branches[0].branchCity" on row 0.
		return tableId == null ? id : getPath() + "." + id;
	}

	/** The value of a field of the entity. */
	public Object getValue(final String id) {
		return model.getValue(this, id);
	}

	/** Sets a field of the entity (converted to its type; listeners are told). */
	public void setValue(final String id, final Object value) {
		model.setValue(this, id, value);
	}

	/** The rows of a table (root only). */
	public List<ModelEntity> getRows(final String table) {
		// Any entity, not only the root, gets the model's rows. An unknown table throws
		// IllegalArgumentException.
		return model.getRows(table);
	}

	/** The stored values, read-only. */
	public Map<String, Object> getValues() {
		return Collections.unmodifiableMap(values);
	}

	// ---- for the model

	public void setIndex(final int index) {
		this.index = index;
	}

	public Object rawGet(final String id) {
		return values.get(id);
	}

	public Object rawPut(final String id, final Object value) {
		// A null value removes the id instead of storing null. The previous value is returned
		// either way.
		return value == null ? values.remove(id) : values.put(id, value);
	}

	@Override
	public String toString() {
		return "H[" + (tableId == null ? "root" : getPath()) + "]";
	}
}
