package com.calbetra.services.data;

import java.io.Serializable;

/**
 * The bytes of a stored artifact.
 */
public class ArtifactContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ProductArtifact artifact;

	private final byte[] content;

	public ArtifactContent(ProductArtifact artifact, byte[] content) {
		this.artifact = artifact;
		this.content = content;
	}

	public ProductArtifact getArtifact() {
		return artifact;
	}

	public byte[] getContent() {
		return content;
	}
}
