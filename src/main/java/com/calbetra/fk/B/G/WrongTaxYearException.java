package com.calbetra.fk.B.G;

/**
 * The import data is of the wrong tax year.
 */
public class WrongTaxYearException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed Object, so the year stays in the importer's type; it may be null.
	 */
	private final Object year;

	public WrongTaxYearException(final String message, final Object year) {
		super(message);
		this.year = year;
	}

	/** The tax year of the import data (null when it has none). */
	public Object getTaxYear() {
		return year;
	}
}
