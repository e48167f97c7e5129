package com.calbetra.services.data;

import com.vaadin.flow.function.SerializablePredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The criteria of the case list. Text criteria match a part of the value, ignoring case; the year
 * matches the tax year of the case; the status matches exactly; the meta versions (those set one
 * by one and those added to {@link #getMetaVersions()}) match any one of them. An unset criterion
 * matches everything.
 */
public class ProductMetadataFilter implements SerializablePredicate<ProductMetadata> {

	private static final long serialVersionUID = 1L;

	private Integer applicationYear;

	private String productOwner;

	private String productIdentifier;

	private String productSubtype;

	private String productStatus;

	/**
	 * Duplicates are kept out only by setMetaVersion; callers adding through getMetaVersions can
	 * add any value.
	 */
	private final Collection<String> metaVersions = new ArrayList<>();

	public ProductMetadataFilter() {
	}

	/** A filter of the cases of the given tax year. */
	public ProductMetadataFilter(String applicationYear) {
		// " 2021 " gives 2021; null or blank sets no year; text that is not a number throws
		// NumberFormatException.
		this.applicationYear = applicationYear != null && !applicationYear.isBlank()
				? Integer.valueOf(applicationYear.trim())
				: null;
	}

	public Integer getApplicationYear() {
		return applicationYear;
	}

	public void setApplicationYear(Integer applicationYear) {
		this.applicationYear = applicationYear;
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

	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}

	/** Restricts the filter to this one meta version (in addition to those already listed). */
	public void setMetaVersion(String metaVersion) {
		// Null is ignored; a version is never removed here.
		if (metaVersion != null && !metaVersions.contains(metaVersion)) {
			metaVersions.add(metaVersion);
		}
	}

	/** The accepted meta versions; modifiable, empty means all. */
	public Collection<String> getMetaVersions() {
		return metaVersions;
	}

	@Override
	public boolean test(ProductMetadata product) {
		if (product == null) {
			return false;
		}
		// With a year set, a case with no year never matches.
		if (applicationYear != null && !Objects.equals(applicationYear, product.getProductYearAsInteger())) {
			return false;
		}
		if (!contains(product.getProductOwner(), productOwner)
				|| !contains(product.getProductIdentifier(), productIdentifier)
				|| !contains(product.getProductSubtype(), productSubtype)) {
			return false;
		}
		// A case without status counts as OPEN, so filtering on "OPEN" also finds those. A blank
		// criterion matches all.
		if (productStatus != null && !productStatus.isBlank() && !productStatus.equals(statusOf(product))) {
			return false;
		}
		// A case with no meta version matches only an empty list or one holding null.
		return metaVersions.isEmpty() || metaVersions.contains(product.getMetaVersion());
	}

	private static String statusOf(ProductMetadata product) {
		return product.getProductStatus() != null ? product.getProductStatus() : ProductStatus.OPEN.name();
	}

	private static boolean contains(String value, String criterion) {
		if (criterion == null || criterion.isBlank()) {
			return true;
		}
		// The criterion is trimmed, the value not: " abc " matches "xABCy". A null value never
		// matches a set criterion.
		return StringUtils.containsIgnoreCase(value, criterion.trim());
	}
}
