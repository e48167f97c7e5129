/*
 * A ProductMetadataFilter that keeps products whose identifier contains the filter's identifier,
 * ignoring case. For example, the filter "ab" matches "XAB-1" but not "XA-B".
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductMetadataFilter;

import org.apache.commons.lang3.StringUtils;

class PreviousYearImportFilter extends ProductMetadataFilter {

    private static final long serialVersionUID = -4521753938475093901L;

    @Override
    public boolean test(ProductMetadata t) {
        boolean result = true;

        // an empty identifier filter accepts everything
        if (getProductIdentifier() != null && getProductIdentifier().isEmpty() == false) {
            // StringUtils.containsIgnoreCase returns false when the product identifier is null, so
            // such products are rejected once a filter is set.
            result = StringUtils.containsIgnoreCase(t.getProductIdentifier(), getProductIdentifier());
        }

        return result;
    }
}
