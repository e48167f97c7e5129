/*
 * A component event carrying the deleted ProductMetadata. CaseManagerView compares it by equals
 * with the data on its open drawer and closes the drawer on a match.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.services.data.ProductMetadata;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class ProductDeletedEvent extends ComponentEvent<Component> {
    
    private static final long serialVersionUID = -8275565045299822891L;
    
    private final ProductMetadata deletedProduct;
       
    public ProductDeletedEvent(Component source, boolean fromClient, ProductMetadata deletedProduct) {
        super(source, fromClient);
        
        this.deletedProduct = deletedProduct;
    }
    
    public final ProductMetadata getDeletedProduct() {
        return deletedProduct;
    }
}
