package com.calbetra.fk.C;

import com.calbetra.fk.B.H.ValidationEntry;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A node of the dialog tree: a category or a step (route).
 */
public final class DialogNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String title;
	private final List<DialogNode> children;
	private final List<ValidationEntry> entries;
	private final boolean complete;

	public DialogNode(final String id, final String title, final List<DialogNode> children, final List<ValidationEntry> entries, final boolean complete) {
		this.id = id;
		this.title = title;
		// Both lists are wrapped, not copied, so the builder must not change them afterwards.
		this.children = Collections.unmodifiableList(children);
		this.entries = Collections.unmodifiableList(entries);
		// Completeness is fixed when the node is built; it does not follow later model changes or
		// visits.
		this.complete = complete;
	}

	/** The visible children (never null). */
	public List<DialogNode> getChildren() {
		return children;
	}

	/** The dialog id (the route of a step). */
	public String getId() {
		return id;
	}

	/** The validation entries of this node itself. */
	public List<ValidationEntry> getEntries() {
		return entries;
	}

	/** The title. */
	public String getTitle() {
		return title;
	}

	/** Whether the node is complete: a step visited without errors, a category with all its steps complete. */
	public boolean isComplete() {
		return complete;
	}

	@Override
	public String toString() {
		// The counts are those of visible children and of this node's own entries.
		return String.format("Dialog[%s, %d children, %d entries]", id, children.size(), entries.size());
	}
}
