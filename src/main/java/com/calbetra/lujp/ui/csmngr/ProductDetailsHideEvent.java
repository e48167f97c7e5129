/*
 * A component event carrying a DetailsDrawer. CaseManagerView's listener responds by forgetting
 * the drawer it tracks, so later delete and save events leave that drawer alone.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.lujp.ui.layout.components.DetailsDrawer;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class ProductDetailsHideEvent extends ComponentEvent<Component> {
    
    private static final long serialVersionUID = -8275565045299822891L;
    
    private final DetailsDrawer details;
       
    public ProductDetailsHideEvent(Component source, boolean fromClient, DetailsDrawer details) {
        super(source, fromClient);
        
        this.details = details;
    }
    
    public final DetailsDrawer getDetails() {
        return details;
    }
}
