package com.calbetra.component.context;

import com.calbetra.fk.B.D.TransientModel;
import com.calbetra.fk.B.R.ModelEntity;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.UI;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Where the model-bound components find their model: the current UI's model, or a row of a table
 * when they are built for one (a grid row or a context column). The grid and the context column
 * build the row's components inside {@link #call(ModelEntity, Supplier)}; the components take the row at
 * construction. A component built elsewhere looks for a {@link Holder} among its ancestors when it
 * is attached.
 */
public final class IFRowScope {

	/**
	 * Per thread, so a row set while one request builds its components is never seen by another
	 * thread. It is set only inside call.
	 */
	private static final ThreadLocal<ModelEntity> CURRENT = new ThreadLocal<>();

	/** A component that holds the components of one row. */
	public interface Holder {

		/** The row whose values the components inside show. */
		ModelEntity getRow();
	}

	private IFRowScope() {
	}

	/** The row whose components are being built on this thread, or null. */
	public static ModelEntity current() {
		return CURRENT.get();
	}

	/** Runs the supplier with the row as the current row (nested calls restore the outer one). */
	public static <R> R call(final ModelEntity row, final Supplier<R> supplier) {
		// The outer row is kept so that a nested call, such as a cell built within another row's
		// scope, restores it afterwards.
		final ModelEntity previous = CURRENT.get();
		CURRENT.set(row);
		try {
			return supplier.get();
		} finally {
			// The entry is removed instead of being set to null, so pooled threads keep no
			// leftover entry.
			if (previous == null) {
				CURRENT.remove();
			} else {
				CURRENT.set(previous);
			}
		}
	}

	/** The row of the nearest {@link Holder} above the component, or null. */
	public static ModelEntity find(final Component component) {
		// The search starts at the parent, so a component that is itself a Holder gets its
		// ancestor's row. A null component gives null.
		Optional<Component> parent = component == null ? Optional.empty() : component.getParent();
		while (parent.isPresent()) {
			if (parent.get() instanceof Holder) {
				return ((Holder) parent.get()).getRow();
			}
			parent = parent.get().getParent();
		}
		return null;
	}

	/** The model of the row, or the model of the current UI's open case; null without a case. */
	public static TransientModel model(final ModelEntity row) {
		// A row without a model falls back to the current UI's model.
		if (row != null && row.getModel() != null) {
			return row.getModel();
		}
		return currentModel();
	}

	/** The model of the current UI's open case, or null. */
	public static TransientModel currentModel() {
		// With no current UI there is no open case, and the service is not asked.
		if (UI.getCurrent() == null) {
			return null;
		}
		try {
			final ApplicationService service = Services.getInstance();
			return service != null ? service.getCurrentModel() : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The label of a model id: the model's label; without one, the translation of the id; else the
	 * id.
	 */
	public static String label(final TransientModel model, final String id, final Component component) {
		String label = null;
		if (model != null && id != null) {
			try {
				label = model.getLabel(id);
			} catch (RuntimeException e) {
				label = null;
			}
		}
		// A label equal to the id counts as missing, so the translation gets a chance. For
		// example, getLabel("amount") returning "amount".
		if (label == null || label.isEmpty() || label.equals(id)) {
			final String translation = translate(component, id, null);
			if (translation != null) {
				return translation;
			}
			return id;
		}
		return label;
	}

	/** The translation of a key, or the fallback when there is none. */
	public static String translate(final Component component, final String key, final String fallback) {
		if (key == null) {
			return fallback;
		}
		try {
			// Without a component the current UI translates. Without either, the fallback is used.
			final String text = component != null ? component.getTranslation(key)
					: UI.getCurrent() != null ? UI.getCurrent().getTranslation(key) : null;
			// Text starting with "!" is taken as the provider's mark for a missing key.
			if (text == null || text.isEmpty() || text.startsWith("!")) {
				return fallback;
			}
			return text;
		} catch (RuntimeException e) {
			return fallback;
		}
	}
}
