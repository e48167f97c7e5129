/*
 * A component event that carries a location string, fixed at construction and returned by
 * getNewLocation.
 */
package com.calbetra.lujp.ui.csmngr;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class SelectNewLocationCalledEvent extends ComponentEvent<Component> {
    
    private static final long serialVersionUID = -5017620329395710171L;

    private String newLocation;
       
    public SelectNewLocationCalledEvent(Component source, boolean fromClient, String newLocation) {
        super(source, fromClient);
        
        // Stored as given; a null location reaches listeners unchanged.
        this.newLocation = newLocation;
    }
    
    public final String getNewLocation() {
        return newLocation;
    }
    

}
