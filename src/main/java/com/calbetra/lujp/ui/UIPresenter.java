/*
 * Default methods that copy four values from a product's model into its metadata. One overload
 * does this for the service's current product only, and updateCurrentProduct also saves that
 * product afterwards. When there is no current product, nothing happens.
 */
package com.calbetra.lujp.ui;

import com.calbetra.fk.A.ModelValueAccessor;
import com.calbetra.fk.B.D.TransientModel;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.ApplicationServiceException;
import com.calbetra.services.data.ProductMetadata;

public interface UIPresenter {

	/*
	 * Update Product metadata
	 */
	default void updateCurrentProduct(ApplicationService service) throws ApplicationServiceException {
		var currentProduct = service.getCurrentProduct();
		if (currentProduct.isPresent()) {
			updateMetadataWithValuesFromFK(currentProduct.get().getMetadata(), currentProduct.get().getModel());
			// The save comes after the copy, so the stored product holds the copied values. An
			// exception during the copy skips the save.
			service.saveCurrentProduct();
		}
	}
	
	/*
	 * Update Product metadata using FK model
	 */
	default void updateMetadataWithValuesFromFK(ProductMetadata productMetadata, TransientModel model) {
		var readerAdapter = new ModelValueAccessor() {
		};
		// taxPeriod is cast to Long and narrowed to int. A non-Long value throws
		// ClassCastException and a null value throws NullPointerException, both before any
		// metadata field is set.
		productMetadata.setProductYear(Integer.valueOf(((Long) readerAdapter.getModelValue(model, "taxPeriod")).intValue()));
		productMetadata.setProductOwner((String) readerAdapter.getModelValue(model, "caseMgrProductOwner"));
		productMetadata.setProductIdentifier((String) readerAdapter.getModelValue(model, "caseMgrProductIdentifier"));
		productMetadata.setProductSubtype((String) readerAdapter.getModelValue(model, "caseMgrProductSubtype"));
	}

	/**
	 * Updates the Product metadata of the service's current product
	 */
	default void updateMetadataWithValuesFromFK(ApplicationService service) {
		var currentProduct = service.getCurrentProduct();
		if (currentProduct.isPresent()) {
			updateMetadataWithValuesFromFK(currentProduct.get().getMetadata(), currentProduct.get().getModel());
		}
	}
	
}
