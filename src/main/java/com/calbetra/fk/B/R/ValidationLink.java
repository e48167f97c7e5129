package com.calbetra.fk.B.R;

import java.io.Serializable;

/**
 * The link of a validation entry: the path of the field it is about and, optionally, the user it
 * is addressed to.
 */
public final class ValidationLink implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The user a link is addressed to. */
	public static final class User implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String name;

		public User(final String name) {
			this.name = name;
		}

		/** The user name. */
		public String getName() {
			return name;
		}
	}

	private final String target;
	private final User user;

	/**
	 * Neither part is checked. A target the model can't resolve still works in captions, where the
	 * raw path is shown.
	 */
	public ValidationLink(final String target, final User user) {
		this.target = target;
		this.user = user;
	}

	/** The user, or null. */
	public User getUser() {
		return user;
	}

	/** The path of the field (e.g. "X_FIRMA" or "branches[0].branchCanton"). */
	public String getTarget() {
		return target;
	}

	@Override
	public String toString() {
		// Gives the bare path; ValidationEntry.toString relies on this.
		return target;
	}
}
