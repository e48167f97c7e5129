package com.calbetra.fk.A;

import java.io.Serializable;

/**
 * Event: the user entered the case manager (the wizard of the open case is left).
 */
public final class CaseManagerEnteredEvent implements Serializable {

	/**
	 * Carries no data: the event's type alone says what happened.
	 */
	private static final long serialVersionUID = 1L;
}
