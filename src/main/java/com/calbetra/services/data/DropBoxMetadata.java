/*
 * A mutable bean for one drop-box record: its database id, the case it belongs to, an annex
 * category code, a ticket string and a creation date. Every field starts null and is set only
 * through its setter.
 */
package com.calbetra.services.data;

import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * A drop-box ticket of a case: the phone sends the documents of one annex category under it.
 */
public class DropBoxMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long id;

	private ProductMetadata product;

	private String annexType;

	private String ticket;

	private OffsetDateTime creationDate;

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

	/** The annex category code. */
	public String getAnnexType() {
		return annexType;
	}

	public void setAnnexType(String annexType) {
		this.annexType = annexType;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public OffsetDateTime getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(OffsetDateTime creationDate) {
		this.creationDate = creationDate;
	}

	@Override
	public String toString() {
		// The ticket and the owning case are left out of the text form, so a logged record shows
		// neither.
		return String.format("DropBoxMetadata[id=%s, annexType=%s]", id, annexType);
	}
}
