/*
 * Holds the stored description of one annex and turns its offset dates into local ones for
 * display, using Dates.toLocal and the offset set at construction or through setZoneOffset.
 * Equality and hashing rest on the id alone, so two distinct annexes without an id are never
 * equal.
 */
package com.calbetra.services.data;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

/**
 * The stored description of an annex of a case: name, category code ({@code type}), MIME type,
 * source, size and dates.
 */
public class AnnexMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private ProductMetadata product;

	private String name;

	private String type;

	private String mimeType;

	private String source;

	private Long size;

	private OffsetDateTime creationDate;

	private OffsetDateTime lastChangeDate;

	/**
	 * Used only by the two AsLocalDateTime getters; the no-argument constructor leaves it null,
	 * which is how CaseArchive.read creates annexes.
	 */
	private ZoneOffset zoneOffset;

	public AnnexMetadata() {
	}

	/** An annex whose dates are shown in the given offset (the browser's). */
	public AnnexMetadata(ZoneOffset zoneOffset) {
		this.zoneOffset = zoneOffset;
	}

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The annex category code. */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/** The name of an {@link AnnexSourceType}. */
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Long getSize() {
		return size;
	}

	/**
	 * Takes a primitive, so once a size is set it cannot be set back to null.
	 */
	public void setSize(long size) {
		this.size = size;
	}

	public OffsetDateTime getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(OffsetDateTime creationDate) {
		this.creationDate = creationDate;
	}

	/**
	 * Relies on zoneOffset, so set it first when the object came from the no-argument constructor.
	 */
	public LocalDateTime getCreationDateAsLocalDateTime() {
		return Dates.toLocal(creationDate, zoneOffset);
	}

	public OffsetDateTime getLastChangeDate() {
		return lastChangeDate;
	}

	public void setLastChangeDate(OffsetDateTime lastChangeDate) {
		this.lastChangeDate = lastChangeDate;
	}

	public LocalDateTime getLastChangeDateAsLocalDateTime() {
		return Dates.toLocal(lastChangeDate, zoneOffset);
	}

	public void setZoneOffset(ZoneOffset zoneOffset) {
		this.zoneOffset = zoneOffset;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AnnexMetadata)) {
			return false;
		}
		// A null id matches nothing, not even another null id; two annexes that both have id 7 are
		// equal whatever their names.
		return id != null && id.equals(((AnnexMetadata) o).id);
	}

	@Override
	public int hashCode() {
		// Falls back to the identity hash while id is null, to match equals, so set the id before
		// using the annex as a hash key.
		return id != null ? id.hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		return String.format("AnnexMetadata[id=%s, name=%s, type=%s, mimeType=%s, size=%s]", id, name, type, mimeType,
				size);
	}
}
