/*
 * Pairs an annex's stored description with its raw bytes, in the form in which CaseArchive writes
 * and reads annexes.
 */
package com.calbetra.services.data;

import java.io.Serializable;

/**
 * An annex with its bytes.
 */
public class AnnexContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final AnnexMetadata annexMetadata;

	private final byte[] content;

	public AnnexContent(AnnexMetadata annexMetadata, byte[] content) {
		this.annexMetadata = annexMetadata;
		this.content = content;
	}

	public AnnexMetadata getAnnexMetadata() {
		return annexMetadata;
	}

	/**
	 * Returns the array given to the constructor itself, as nothing here copies it.
	 */
	public byte[] getContent() {
		return content;
	}
}
