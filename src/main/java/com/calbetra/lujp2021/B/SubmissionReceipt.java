package com.calbetra.lujp2021.B;

import java.io.Serializable;

/**
 * The receipt of an online submission as the tax office sent it back.
 */
public class SubmissionReceipt implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] receipt;
	private final String mimeType;

	public SubmissionReceipt(byte[] receipt, String mimeType) {
		// The array is stored and returned as given, with no copy.
		this.receipt = receipt;
		// Null when the service's answer carried no mimeType.
		this.mimeType = mimeType;
	}

	/** The receipt document (PDF or image). */
	public byte[] getReceipt() {
		return receipt;
	}

	public String getMimeType() {
		return mimeType;
	}
}
