package com.calbetra.services.data;

/**
 * A PDF of the tax declaration, stored when it was submitted or printed.
 */
public class ProductPdfArtifactMetadata extends ProductArtifact {

	private static final long serialVersionUID = 1L;

	/**
	 * The kind this artifact is stored under.
	 */
	public static final String KIND = "PDF";

	public ProductPdfArtifactMetadata() {
	}

	@Override
	public String getKind() {
		return KIND;
	}
}
