/*
 * A product artifact whose getKind always answers the fixed kind RECEIPT. Its constructor sets
 * nothing of its own.
 */
package com.calbetra.services.data;

/**
 * The receipt of an electronic submission.
 */
public class ReceiptArtifactMetadata extends ProductArtifact {

	private static final long serialVersionUID = 1L;

	public static final String KIND = "RECEIPT";

	public ReceiptArtifactMetadata() {
	}

	@Override
	public String getKind() {
		return KIND;
	}
}
