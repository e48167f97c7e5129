package com.calbetra.fk.C.A;

import java.io.Serializable;

/**
 * Request: go to a dialog, optionally to one of its fields.
 */
public final class GoToDialogRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String dialogId;
	private final String linkTarget;
	private final String userName;

	public GoToDialogRequest(final String dialogId) {
		// There is no field to focus and no user, so only the dialog, or its category's first
		// step, is reached.
		this(dialogId, null, null, false);
	}

	/**
	 * @param dialogId the dialog (route)
	 * @param linkTarget the path of the field to focus, or null
	 * @param userName the user the link is addressed to, or null
	 * @param replace whether the history entry is replaced (not used: the location is the same)
	 */
	public GoToDialogRequest(final String dialogId, final String linkTarget, final String userName, final boolean replace) {
		// A null dialogId makes WizardController ignore the request.
		this.dialogId = dialogId;
		this.linkTarget = linkTarget;
		this.userName = userName;
	}

	public String getDialogId() {
		return dialogId;
	}

	public String getLinkTarget() {
		return linkTarget;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public String toString() {
		// The user name is left out of the text.
		return String.format("GoToDialog[%s, %s]", dialogId, linkTarget);
	}
}
