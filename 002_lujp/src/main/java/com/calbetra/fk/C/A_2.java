package com.calbetra.fk.C;

import com.calbetra.fk.B.H.F;
import com.calbetra.fk.impl.D.ModelDefinition.Dialog;
import com.calbetra.fk.impl.D.ModelDefinition.Field;
import com.calbetra.fk.impl.D.Validator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The dialog tree of the current case with its validation state: the visible top-level nodes with
 * their visible children, and the counts of errors (G), dialog errors (F) and warnings (D).
 */
public class A_2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<C> roots = new ArrayList<>();
	private int errors;
	private int dialogErrors;
	private int warnings;

	/** The tree of the model of the current UI's case (empty when no case is open). */
	public A_2() {
		this(currentModel());
	}

	/** The tree of a model (null gives an empty tree). */
	public A_2(final com.calbetra.fk.B.D.C model) {
		if (model instanceof com.calbetra.fk.impl.D.A) {
			build((com.calbetra.fk.impl.D.A) model);
		}
	}

	private static com.calbetra.fk.B.D.C currentModel() {
		try {
			final com.calbetra.services.ApplicationService services = com.calbetra.services.Services.getInstance();
			return services.w().isPresent() ? services.n() : null;
		}
		catch (RuntimeException e) {
			// no UI or no services: no case
			return null;
		}
	}

	private void build(final com.calbetra.fk.impl.D.A model) {
		final Map<String, List<F>> entries = new Validator(model).byDialog();
		for (final List<F> list : entries.values()) {
			for (final F entry : list) {
				switch (entry.A()) {
				case ERROR:
					errors++;
					break;
				case DIALOG_ERROR:
					dialogErrors++;
					break;
				case WARNING:
					warnings++;
					break;
				default:
					break;
				}
			}
		}
		for (final Dialog dialog : model.getDefinition().getRootDialogs()) {
			final C node = node(model, dialog, entries);
			if (node != null) {
				roots.add(node);
			}
		}
	}

	private static C node(final com.calbetra.fk.impl.D.A model, final Dialog dialog, final Map<String, List<F>> entries) {
		if (!model.isDialogVisible(dialog.getId())) {
			return null;
		}
		final List<C> children = new ArrayList<>();
		for (final Dialog child : dialog.getChildren()) {
			final C node = node(model, child, entries);
			if (node != null) {
				children.add(node);
			}
		}
		final List<F> own = entries.getOrDefault(dialog.getId(), Collections.emptyList());
		final boolean complete;
		if (dialog.getChildren().isEmpty()) {
			complete = model.isVisited(dialog.getId())
					&& own.stream().noneMatch(e -> e.A() == com.calbetra.fk.B.H.A.ERROR
							|| e.A() == com.calbetra.fk.B.H.A.DIALOG_ERROR);
		}
		else {
			complete = !children.isEmpty() && children.stream().allMatch(C::F);
		}
		return new C(dialog.getId(), dialog.getTitle(), children, own, complete);
	}

	/** The visible top-level nodes. */
	public List<C> C() {
		return Collections.unmodifiableList(roots);
	}

	/** The number of ERROR entries. */
	public int G() {
		return errors;
	}

	/** The number of DIALOG_ERROR entries. */
	public int F() {
		return dialogErrors;
	}

	/** The number of WARNING entries. */
	public int D() {
		return warnings;
	}

	/** The dialog id showing the field at a path (null when the path names no field). */
	public String A(final com.calbetra.fk.B.D.C context, final String path) {
		if (!(context instanceof com.calbetra.fk.impl.D.A)) {
			return null;
		}
		return ((com.calbetra.fk.impl.D.A) context).getDialogOf(path);
	}

	/** The caption of an entry: the field's label (with the row for a row field) and the message. */
	public String A(final F entry, final com.calbetra.fk.B.D.C context) {
		final String path = entry.C().B();
		String label = path;
		if (context instanceof com.calbetra.fk.impl.D.A) {
			final com.calbetra.fk.impl.D.A model = (com.calbetra.fk.impl.D.A) context;
			final Field field = model.fieldOfPath(path);
			if (field != null) {
				label = field.getLabel();
				final int open = path.indexOf('[');
				if (open > 0 && path.indexOf(']') > open) {
					final int row = Integer.parseInt(path.substring(open + 1, path.indexOf(']'))) + 1;
					label = String.format("%s (%s, Zeile %d)", label,
							model.getLabel(path.substring(0, open)), row);
				}
			}
		}
		return String.format("%s: %s", label, entry.getMessage());
	}
}
