package com.calbetra.fk.B.H;

/**
 * The severity of a validation entry. The DIALOG_ kinds are about a whole dialog (e.g. a table
 * without rows), the others about one field.
 */
public enum Severity {
	/**
	 * DialogTree counts ERROR, DIALOG_ERROR and WARNING; INFO and DIALOG_INFO are never counted.
	 */
	INFO, DIALOG_INFO, WARNING, ERROR, DIALOG_ERROR
}
