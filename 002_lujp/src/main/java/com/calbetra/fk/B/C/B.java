package com.calbetra.fk.B.C;

/**
 * The type of an alert.
 */
public enum B {
	INFO, WARNING, ERROR, QUESTION
}
