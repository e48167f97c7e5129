/*
 * Holds one case's stored fields as a mutable bean and groups its artifacts: receipts, PDFs and
 * calculations in three lists, and the serialised model as a single reference. addArtifact sorts
 * an artifact into its slot by runtime type and links it back to this case. setZoneOffset pushes
 * the display offset to every artifact already held, so the AsLocalDateTime getters of the case
 * and its artifacts convert dates in the same offset. Equality and hashing rest on the database
 * id.
 */
package com.calbetra.services.data;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The stored description of a case: name, location, form version, the values shown in the case
 * manager, its dates and its artifacts.
 */
public class ProductMetadata implements Product {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private String location;

	private String metaVersion;

	private Boolean fromImport;

	private String productOwner;

	private String productIdentifier;

	private String productSubtype;

	private Integer productYear;

	private String productStatus;

	private OffsetDateTime submissionDate;

	private OffsetDateTime creationDate;

	private OffsetDateTime lastChangeDate;

	private String lastChangeUser;

	private String remarks;

	/**
	 * Null until setZoneOffset is called; Dates.toLocal then falls back to the system zone. With
	 * +02:00, a stored 10:00Z shows as 12:00.
	 */
	private ZoneOffset zoneOffset;

	/**
	 * The artifact lists are final and handed out directly by their getters, so callers and
	 * addArtifact change the same list instances.
	 */
	private final List<ReceiptArtifactMetadata> receiptArtifacts = new ArrayList<>();

	private final List<ProductPdfArtifactMetadata> productPdfArtifacts = new ArrayList<>();

	private final List<CalculationArtifactMetadata> calculationArtifacts = new ArrayList<>();

	/**
	 * Only one model artifact is kept; a second addArtifact of this type replaces the first.
	 */
	private ProductBinArtifactMetadata productBinArtifact;

	public ProductMetadata() {
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The folder of the case file (webtop mode); empty in web mode. */
	public Optional<String> getLocation() {
		// A null, empty or whitespace-only location gives Optional.empty(), so callers need not
		// test for blank text.
		return Optional.ofNullable(location).filter(l -> !l.isBlank());
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMetaVersion() {
		return metaVersion;
	}

	public void setMetaVersion(String metaVersion) {
		this.metaVersion = metaVersion;
	}

	public Boolean isFromImport() {
		return fromImport;
	}

	public void setFromImport(Boolean fromImport) {
		this.fromImport = fromImport;
	}

	public String getProductOwner() {
		return productOwner;
	}

	public void setProductOwner(String productOwner) {
		this.productOwner = productOwner;
	}

	public String getProductIdentifier() {
		return productIdentifier;
	}

	public void setProductIdentifier(String productIdentifier) {
		this.productIdentifier = productIdentifier;
	}

	public String getProductSubtype() {
		return productSubtype;
	}

	public void setProductSubtype(String productSubtype) {
		this.productSubtype = productSubtype;
	}

	/** The tax year of the case as text (the grid shows it); null when unknown. */
	public String getProductYear() {
		// A year of 2021 comes back as "2021"; comparisons use getProductYearAsInteger instead, as
		// the filter does.
		return productYear != null ? productYear.toString() : null;
	}

	/** The tax year of the case as number. */
	public Integer getProductYearAsInteger() {
		return productYear;
	}

	public void setProductYear(Integer productYear) {
		this.productYear = productYear;
	}

	/** The name of a {@link ProductStatus}. */
	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

	public OffsetDateTime getSubmissionDate() {
		return submissionDate;
	}

	public void setSubmissionDate(OffsetDateTime submissionDate) {
		this.submissionDate = submissionDate;
	}

	public LocalDateTime getSubmissionDateAsLocalDateTime() {
		return Dates.toLocal(submissionDate, zoneOffset);
	}

	public OffsetDateTime getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(OffsetDateTime creationDate) {
		this.creationDate = creationDate;
	}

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

	public String getLastChangeUser() {
		return lastChangeUser;
	}

	public void setLastChangeUser(String lastChangeUser) {
		this.lastChangeUser = lastChangeUser;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	/** The offset in which dates are shown (the browser's); the system's when not set. */
	public void setZoneOffset(ZoneOffset zoneOffset) {
		this.zoneOffset = zoneOffset;
		// Artifacts added before the offset was known get it here; those added later receive it in
		// addArtifact, so the order of the two calls does not matter.
		receiptArtifacts.forEach(a -> a.setZoneOffset(zoneOffset));
		productPdfArtifacts.forEach(a -> a.setZoneOffset(zoneOffset));
		calculationArtifacts.forEach(a -> a.setZoneOffset(zoneOffset));
		if (productBinArtifact != null) {
			productBinArtifact.setZoneOffset(zoneOffset);
		}
	}

	public List<ReceiptArtifactMetadata> getReceiptArtifacts() {
		return receiptArtifacts;
	}

	public List<ProductPdfArtifactMetadata> getProductPdfArtifacts() {
		return productPdfArtifacts;
	}

	public List<CalculationArtifactMetadata> getCalculationArtifacts() {
		return calculationArtifacts;
	}

	/** The stored form model of the case. */
	public ProductArtifact getProductBinArtifact() {
		return productBinArtifact;
	}

	/** Adds a stored artifact to the list of its kind. */
	public void addArtifact(ProductArtifact artifact) {
		// The back-reference and the offset are set before the type check, so an artifact of a
		// subtype matching no branch is still linked to this case though kept in no list.
		artifact.setProduct(this);
		artifact.setZoneOffset(zoneOffset);
		if (artifact instanceof ReceiptArtifactMetadata) {
			receiptArtifacts.add((ReceiptArtifactMetadata) artifact);
		} else if (artifact instanceof ProductPdfArtifactMetadata) {
			productPdfArtifacts.add((ProductPdfArtifactMetadata) artifact);
		} else if (artifact instanceof CalculationArtifactMetadata) {
			calculationArtifacts.add((CalculationArtifactMetadata) artifact);
		} else if (artifact instanceof ProductBinArtifactMetadata) {
			productBinArtifact = (ProductBinArtifactMetadata) artifact;
		}
	}

	/** Drops the artifact lists (they are read again from the database). */
	public void clearArtifacts() {
		receiptArtifacts.clear();
		productPdfArtifacts.clear();
		calculationArtifacts.clear();
		// The dropped artifacts keep their product reference; only this side forgets them.
		productBinArtifact = null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof admits subclasses, unlike ProductArtifact.equals, which requires the exact
		// class.
		if (!(o instanceof ProductMetadata)) {
			return false;
		}
		// Two unsaved cases (null id) are equal only when they are the same object.
		return id != null && id.equals(((ProductMetadata) o).id);
	}

	@Override
	public int hashCode() {
		// Before an id is assigned the hash is the identity hash, and it changes once setId runs,
		// so an unsaved case should be put into a hash set only after its id is known.
		return id != null ? id.hashCode() : System.identityHashCode(this);
	}

	@Override
	public String toString() {
		// Only identifying fields are printed; owner, identifier and the artifacts are left out.
		return String.format("ProductMetadata[id=%s, name=%s, location=%s, metaVersion=%s]", id, name, location,
				metaVersion);
	}
}
