package com.calbetra.lujp2021.B;

import java.io.Serializable;

/**
 * The answer of the operator {@link H} to a successful submission; its payload is the receipt
 * {@link E}.
 */
public class SubmissionResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int status;
	private final E payload;

	public SubmissionResponse(int status, E payload) {
		this.status = status;
		this.payload = payload;
	}

	/** The payload: an {@link E}. */
	public Object A() {
		return payload;
	}

	/** The HTTP status of the answer. */
	public int getStatus() {
		return status;
	}
}
