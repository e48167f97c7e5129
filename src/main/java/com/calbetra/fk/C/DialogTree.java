package com.calbetra.fk.C;

import com.calbetra.fk.B.H.ValidationEntry;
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
 * their visible children, and the counts of errors, dialog errors and warnings.
 */
public class DialogTree implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<DialogNode> roots = new ArrayList<>();
	private int errors;
	private int dialogErrors;
	private int warnings;

	/** The tree of the model of the current UI's case (empty when no case is open). */
	public DialogTree() {
		// Reads the current case through the application services; a runtime failure there yields
		// an empty tree.
		this(currentModel());
	}

	/** The tree of a model (null gives an empty tree). */
	public DialogTree(final com.calbetra.fk.B.D.TransientModel model) {
		// Null or any other TransientModel implementation gives an empty tree with all counts
		// zero.
		if (model instanceof com.calbetra.fk.impl.D.AbstractFormModel) {
			build((com.calbetra.fk.impl.D.AbstractFormModel) model);
		}
	}

	private static com.calbetra.fk.B.D.TransientModel currentModel() {
		try {
			final com.calbetra.services.ApplicationService services = com.calbetra.services.Services.getInstance();
			// A model is asked for only while a product is open.
			return services.getCurrentProduct().isPresent() ? services.getCurrentModel() : null;
		}
		catch (RuntimeException e) {
			// no UI or no services: no case
			return null;
		}
	}

	private void build(final com.calbetra.fk.impl.D.AbstractFormModel model) {
		final Map<String, List<ValidationEntry>> entries = new Validator(model).byDialog();
		// The counts cover every entry, including those of hidden dialogs, since they run over the
		// whole map.
		for (final List<ValidationEntry> list : entries.values()) {
			for (final ValidationEntry entry : list) {
				switch (entry.getSeverity()) {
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
			final DialogNode node = node(model, dialog, entries);
			if (node != null) {
				roots.add(node);
			}
		}
	}

	private static DialogNode node(final com.calbetra.fk.impl.D.AbstractFormModel model, final Dialog dialog, final Map<String, List<ValidationEntry>> entries) {
		// A hidden node drops its whole subtree.
		if (!model.isDialogVisible(dialog.getId())) {
			return null;
		}
		final List<DialogNode> children = new ArrayList<>();
		for (final Dialog child : dialog.getChildren()) {
			final DialogNode node = node(model, child, entries);
			if (node != null) {
				children.add(node);
			}
		}
		final List<ValidationEntry> own = entries.getOrDefault(dialog.getId(), Collections.emptyList());
		final boolean complete;
		// A leaf step is complete once visited and free of ERROR and DIALOG_ERROR entries;
		// warnings don't prevent it.
		if (dialog.getChildren().isEmpty()) {
			complete = model.isVisited(dialog.getId())
					&& own.stream().noneMatch(e -> e.getSeverity() == com.calbetra.fk.B.H.Severity.ERROR
							|| e.getSeverity() == com.calbetra.fk.B.H.Severity.DIALOG_ERROR);
		}
		else {
			// A category with no visible child is never complete.
			complete = !children.isEmpty() && children.stream().allMatch(DialogNode::isComplete);
		}
		return new DialogNode(dialog.getId(), dialog.getTitle(), children, own, complete);
	}

	/** The visible top-level nodes. */
	public List<DialogNode> getRoots() {
		// A read-only view; the tree is built once, in the constructor.
		return Collections.unmodifiableList(roots);
	}

	/** The number of ERROR entries. */
	public int getErrorCount() {
		return errors;
	}

	/** The number of DIALOG_ERROR entries. */
	public int getDialogErrorCount() {
		return dialogErrors;
	}

	/** The number of WARNING entries. */
	public int getWarningCount() {
		return warnings;
	}

	/** The dialog id showing the field at a path (null when the path names no field). */
	public String getDialogOf(final com.calbetra.fk.B.D.TransientModel context, final String path) {
		if (!(context instanceof com.calbetra.fk.impl.D.AbstractFormModel)) {
			return null;
		}
		return ((com.calbetra.fk.impl.D.AbstractFormModel) context).getDialogOf(path);
	}

	/** The caption of an entry: the field's label (with the row for a row field) and the message. */
	public String getCaption(final ValidationEntry entry, final com.calbetra.fk.B.D.TransientModel context) {
		final String path = entry.getLink().getTarget();
		String label = path;
		if (context instanceof com.calbetra.fk.impl.D.AbstractFormModel) {
			final com.calbetra.fk.impl.D.AbstractFormModel model = (com.calbetra.fk.impl.D.AbstractFormModel) context;
			final Field field = model.fieldOfPath(path);
			if (field != null) {
				label = field.getLabel();
				final int open = path.indexOf('[');
				// Example: "branches[0].branchCity" gives "<field label> (<branches label>, Zeile
				// 1)", since rows are shown counting from 1.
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
