package com.calbetra.component.dialog;

import com.vaadin.flow.component.HasTheme;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;

/**
 * Base of the program's confirm dialogs: a confirm dialog that knows the id of the dialog (wizard
 * step, context) it was opened for.
 */
public abstract class IFAbstractConfirmDialog extends ConfirmDialog implements HasTheme {

	private static final long serialVersionUID = 1L;

	private final String dialogId;

	/**
	 * Fixed at construction. The alert dialog passes "alert-" plus the lower-case alert type, e.g.
	 * "alert-warning".
	 */
	protected IFAbstractConfirmDialog(String dialogId) {
		this.dialogId = dialogId;
	}

	/** The id this dialog was opened for. */
	public String getDialogId() {
		return dialogId;
	}
}
