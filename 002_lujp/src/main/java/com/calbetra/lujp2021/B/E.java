package com.calbetra.lujp2021.B;

import java.io.Serializable;

/**
 * The receipt of an online submission as the tax office sent it back.
 */
public class E implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] receipt;
	private final String mimeType;
	private final String submissionId;
	private final String receivedAt;

	public E(byte[] receipt, String mimeType, String submissionId, String receivedAt) {
		this.receipt = receipt;
		this.mimeType = mimeType;
		this.submissionId = submissionId;
		this.receivedAt = receivedAt;
	}

	/** The receipt document (PDF or image). */
	public byte[] A() {
		return receipt;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getSubmissionId() {
		return submissionId;
	}

	public String getReceivedAt() {
		return receivedAt;
	}
}
