package com.calbetra.attachment.dropbox;

/**
 * A QR code could not be made.
 */
public class QRCodeGeneratorException extends Exception {

	private static final long serialVersionUID = 1L;

	public QRCodeGeneratorException(String message) {
		super(message);
	}

	/**
	 * Keeps the ZXing or ImageIO failure as the cause.
	 */
	public QRCodeGeneratorException(String message, Throwable cause) {
		super(message, cause);
	}
}
