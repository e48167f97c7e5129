package com.calbetra.services.data;

/**
 * Where an annex came from; stored by name in {@link AnnexMetadata#getSource()}.
 */
public enum AnnexSourceType {
	/** Uploaded in the browser. */
	UPLOAD,
	/** Sent from a phone through the drop-box service. */
	OBEAM
}
