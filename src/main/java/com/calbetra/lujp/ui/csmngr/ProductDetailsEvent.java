/*
 * A component event carrying a ready-built DetailsDrawer. CaseManagerView's listener records the
 * drawer, shows it in the split view, and fires this event itself to refresh the drawer after a
 * save.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.lujp.ui.layout.components.DetailsDrawer;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class ProductDetailsEvent extends ComponentEvent<Component> {
    
    private static final long serialVersionUID = -8275565045299822891L;
    
    private final DetailsDrawer details;
       
    public ProductDetailsEvent(Component source, boolean fromClient, DetailsDrawer details) {
        super(source, fromClient);
        
        this.details = details;
    }
    
    public final DetailsDrawer getDetails() {
        return details;
    }
}
