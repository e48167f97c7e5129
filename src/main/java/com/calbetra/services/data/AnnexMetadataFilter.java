package com.calbetra.services.data;

import com.vaadin.flow.function.SerializablePredicate;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * The criteria of the annex list of a case: a part of the name (ignoring case) and the category
 * code; an unset criterion matches everything.
 */
public class AnnexMetadataFilter implements SerializablePredicate<AnnexMetadata> {

	private static final long serialVersionUID = 1L;

	private final ProductMetadata product;

	private String name;

	private String type;

	public AnnexMetadataFilter(ProductMetadata product) {
		this.product = product;
	}

	public ProductMetadata getProduct() {
		return product;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean test(AnnexMetadata annex) {
		if (annex == null) {
			return false;
		}
		// The product check applies only when the filter's product has an id and the annex has a
		// product; otherwise every product passes.
		if (product != null && product.getId() != null && annex.getProduct() != null
				&& !Objects.equals(product.getId(), annex.getProduct().getId())) {
			return false;
		}
		// The search text is trimmed; an annex whose name is null does not match a set name.
		if (name != null && !name.isBlank() && !StringUtils.containsIgnoreCase(annex.getName(), name.trim())) {
			return false;
		}
		// The category code must match exactly, including case.
		return type == null || type.isBlank() || type.equals(annex.getType());
	}
}
