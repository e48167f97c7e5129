package com.calbetra.lujp2021.B;

import java.io.Serializable;

/**
 * The answer of the operator {@link SubmissionOperator} to a successful submission; its payload is the receipt
 * {@link SubmissionReceipt}.
 */
public class SubmissionResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int status;
	private final SubmissionReceipt payload;

	public SubmissionResponse(int status, SubmissionReceipt payload) {
		this.status = status;
		this.payload = payload;
	}

	/** The payload: a {@link SubmissionReceipt}. */
	public Object getPayload() {
		return payload;
	}

	/** The HTTP status of the answer. */
	public int getStatus() {
		return status;
	}
}
