// Stand-in for com.vaadin.flow.component.crud.BinderCrudEditor of Vaadin's commercial Crud
// (vaadin-crud-flow, licence checked), which is not used: a CrudEditor over a Binder and a form.
package com.vaadin.flow.component.crud;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValidationException;

/**
 * A {@link CrudEditor} that shows the item through a {@link Binder} whose fields sit in the given
 * form.
 */
public class BinderCrudEditor<E> implements CrudEditor<E> {

	private static final long serialVersionUID = 1L;

	private final Binder<E> binder;
	private final Component view;
	private E item;
	private boolean dirty;

	public BinderCrudEditor(Binder<E> binder, Component view) {
		this.binder = binder;
		this.view = view;
		binder.addValueChangeListener(e -> {
			if (e.isFromClient()) {
				dirty = true;
			}
		});
	}

	@Override
	public void setItem(E item, boolean validate) {
		this.item = item;
		binder.readBean(item);
		if (validate) {
			binder.validate();
		}
		dirty = false;
	}

	@Override
	public E getItem() {
		return item;
	}

	@Override
	public void clear() {
		item = null;
		// unbind a bean bound by the caller first, so that emptying the fields does not write to it
		if (binder.getBean() != null) {
			binder.removeBean();
		}
		binder.readBean(null);
		dirty = false;
	}

	@Override
	public boolean validate() {
		return binder.validate().isOk();
	}

	@Override
	public void writeItemChanges() {
		try {
			binder.writeBean(item);
			dirty = false;
		} catch (ValidationException e) {
			throw new IllegalStateException("the editor holds invalid values", e);
		}
	}

	@Override
	public Component getView() {
		return view;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}
}
