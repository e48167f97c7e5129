package com.calbetra.fk.impl.C;

import com.calbetra.fk.B.C.AlertType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An alert: its type, its message, its buttons (labels), which of them confirm, and the default one.
 */
public class AlertDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AlertType type;
	private final String message;
	/**
	 * This is 0, the first button, until set. It is not checked against the number of labels.
	 */
	private int defaultButton;
	private List<Integer> confirmButtons = new ArrayList<>();
	private List<String> buttonLabels = new ArrayList<>();

	public AlertDescriptor(final AlertType type, final String message) {
		this.type = type;
		this.message = message;
	}

	/** Sets the index of the default button. */
	public void setDefaultButton(final int index) {
		this.defaultButton = index;
	}

	/** Sets the indexes of the buttons that confirm. */
	public void setConfirmButtons(final Integer... indexes) {
		// Copies the values, so later changes to the caller's array don't reach the descriptor.
		// Null empties the list.
		this.confirmButtons = indexes == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(indexes));
	}

	/** Sets the button labels, in order. */
	public void setButtonLabels(final String... labels) {
		this.buttonLabels = labels == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(labels));
	}

	public AlertType getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public int getDefaultButton() {
		return defaultButton;
	}

	/** The indexes of the confirming buttons (a copy). */
	public Integer[] getConfirmButtons() {
		// Returns new arrays, so callers can't change the stored lists.
		return confirmButtons.toArray(new Integer[0]);
	}

	/** The button labels (a copy). */
	public String[] getButtonLabels() {
		return buttonLabels.toArray(new String[0]);
	}
}
