package com.calbetra.component.grid;

import com.calbetra.fk.B.R.ModelEntity;

import java.io.Serializable;

/**
 * A row of an {@link IFGridView}: the model row and its position. Subclasses declare one
 * getter/setter pair per column (named as the column's model id) and a public constructor
 * {@code (ModelEntity row, Integer index)}; the grid fills the properties from the row and keeps them in step
 * with the cells.
 */
public abstract class GridDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ModelEntity row;

	private final Integer index;

	/**
	 * A subclass needs a public (ModelEntity, Integer) constructor. The grid finds it with
	 * getConstructor and skips the row otherwise.
	 */
	protected GridDataBean(ModelEntity row, Integer index) {
		this.row = row;
		this.index = index;
	}

	/** The model row the bean stands for. */
	public ModelEntity getRow() {
		return row;
	}

	/** The position of the row in its table (0 is the first). */
	public Integer getIndex() {
		// Fixed when the bean is made. Adding or removing rows makes new beans.
		return index;
	}
}
