/*
 * Wraps the bytes of one stored artifact; getContent returns the very array passed in.
 */
package com.calbetra.services.data;

import java.io.Serializable;

/**
 * The bytes of a stored artifact.
 */
public class ArtifactContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final byte[] content;

	public ArtifactContent(byte[] content) {
		this.content = content;
	}

	public byte[] getContent() {
		return content;
	}
}
