/*
 * Marks a product artifact as a tax calculation by its kind, which CaseArchive writes and matches
 * to recreate this class.
 */
package com.calbetra.services.data;

/**
 * A PDF of the tax calculation.
 */
public class CalculationArtifactMetadata extends ProductArtifact {

	private static final long serialVersionUID = 1L;

	public static final String KIND = "CALCULATION";

	public CalculationArtifactMetadata() {
	}

	@Override
	public String getKind() {
		return KIND;
	}
}
