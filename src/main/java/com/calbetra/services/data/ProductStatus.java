package com.calbetra.services.data;

/**
 * The state of a case; stored by name in {@link ProductMetadata#getProductStatus()}.
 */
public enum ProductStatus {
	/** Being filled in. */
	OPEN,
	/** Sent to the tax office electronically. */
	SUBMITTED_ONLINE,
	/** Printed for sending by post. */
	SUBMITTED_OFFLINE
}
