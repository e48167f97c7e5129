package com.calbetra.lujp2021.B;

import java.io.Serializable;

/**
 * One annex of an online submission: its file name, content and category code.
 */
public class SubmissionAnnex implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final byte[] content;
	private final String categoryCode;

	public SubmissionAnnex(String name, byte[] content, String categoryCode) {
		this.name = name;
		// Null content becomes an empty array, so the operator can take its length and hash.
		this.content = content != null ? content : new byte[0];
		this.categoryCode = categoryCode;
	}

	public String getName() {
		return name;
	}

	/**
	 * The stored array itself is returned, so changes by the caller change this annex.
	 */
	public byte[] getContent() {
		return content;
	}

	public String getCategoryCode() {
		return categoryCode;
	}
}
