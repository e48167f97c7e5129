package com.calbetra.services.data;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/**
 * A stored binary of a case (the form model, a receipt, a PDF); its content is read through the
 * service.
 */
public abstract class ProductArtifact implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private ProductMetadata product;

	private String mimeType;

	private OffsetDateTime creationDate;

	private Long size;

	/**
	 * Display only. ProductMetadata.addArtifact and ProductMetadata.setZoneOffset set it from the
	 * case.
	 */
	private ZoneOffset zoneOffset;

	protected ProductArtifact() {
	}

	/** The kind stored in the database (BIN, RECEIPT, PDF, CALCULATION). */
	public abstract String getKind();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ProductMetadata getProduct() {
		return product;
	}

	public void setProduct(ProductMetadata product) {
		this.product = product;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public OffsetDateTime getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(OffsetDateTime creationDate) {
		this.creationDate = creationDate;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	/** The offset in which dates are shown (the browser's); the system's when not set. */
	public void setZoneOffset(ZoneOffset zoneOffset) {
		this.zoneOffset = zoneOffset;
	}

	public LocalDateTime getCreationDateAsLocalDateTime() {
		return Dates.toLocal(creationDate, zoneOffset);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Exact class match: a receipt and a PDF with the same id are never equal.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		// An unsaved artifact (null id) equals only itself.
		return id != null && id.equals(((ProductArtifact) o).id);
	}

	@Override
	public int hashCode() {
		// Identity hash until an id is set, so the hash changes on setId; an artifact put into a
		// hash set before that is not found after.
		return id != null ? id.hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return String.format("%s[id=%s, product=%s, mimeType=%s, creationDate=%s]", getClass().getSimpleName(), id,
				product != null ? product.getName() : null, mimeType, creationDate);
	}
}
