package com.calbetra.services.data;

import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * A PDF of the tax declaration of the open case, made on request (preview); empty when there is
 * no open case.
 */
public class CurrentProductPdf implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Never null: empty until content is given. creationDate stays null with the no-arg
	 * constructor.
	 */
	private byte[] content = new byte[0];

	private OffsetDateTime creationDate;

	public CurrentProductPdf() {
	}

	public CurrentProductPdf(byte[] content) {
		// Null becomes an empty array; the given array itself is kept.
		this.content = content != null ? content : new byte[0];
		this.creationDate = OffsetDateTime.now();
	}

	public byte[] getContent() {
		return content;
	}

	public OffsetDateTime getCreationDate() {
		return creationDate;
	}

	public String getMimeType() {
		return com.calbetra.services.C.FileType.PDF.getMimeType();
	}
}
