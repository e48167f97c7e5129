package com.calbetra.services.data;

/**
 * The serialised form model of a case (one per case).
 */
public class ProductBinArtifactMetadata extends ProductArtifact {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind this artifact is stored under.
	 */
	public static final String KIND = "BIN";

	public ProductBinArtifactMetadata() {
	}

	@Override
	public String getKind() {
		return KIND;
	}
}
