package com.calbetra.lujp.ui.annexes;

/**
 * An unchecked exception, so callers are not forced to catch it.
 */
public final class AnnexManagerException extends RuntimeException {

	private static final long serialVersionUID = 45153292890818999L;

	public AnnexManagerException() {
		super();
	}

	/**
	 * @param message
	 * @param cause
	 * @param enableSuppression
	 * @param writableStackTrace
	 */
	public AnnexManagerException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public AnnexManagerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 */
	public AnnexManagerException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 */
	public AnnexManagerException(Throwable cause) {
		super(cause);
	}
	

}
