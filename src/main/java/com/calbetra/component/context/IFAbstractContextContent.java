package com.calbetra.component.context;

import com.calbetra.fk.B.R.ModelEntity;
import com.vaadin.flow.component.Component;

import java.io.Serializable;

/**
 * The content of one column of an {@link IFContextColumnView}: the components of one row ("context")
 * of a model table. Subclasses declare a public constructor {@code (ModelEntity context, Integer index)}; the
 * model-bound fields they make in {@link #getContent()} are bound to the context.
 */
public abstract class IFAbstractContextContent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed for the life of the content; every rebuild of the view makes a new instance.
	 */
	private final ModelEntity context;

	/**
	 * @param context   the model row of the column
	 * @param index     the position of the row in its table (0 is the first)
	 */
	protected IFAbstractContextContent(ModelEntity context, Integer index) {
		// The index is not kept; a subclass that needs it has to store it.
		this.context = context;
	}

	/** The model row of the column. */
	public ModelEntity getContext() {
		return context;
	}

	/** The components of the column. */
	public abstract Component getContent();
}
