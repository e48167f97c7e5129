package com.calbetra.component.dialog;

import java.io.Serializable;

/**
 * The event of a dialog whose confirmation has nothing to do: it is not posted.
 */
public class ConfirmDialogNopEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Pass an instance as the confirm event when confirming should only close the dialog.
	 */
	public ConfirmDialogNopEvent() {
	}
}
