package com.calbetra.fk.B.C;

/**
 * The type of an alert.
 */
public enum AlertType {
	INFO, WARNING, ERROR, QUESTION
}
