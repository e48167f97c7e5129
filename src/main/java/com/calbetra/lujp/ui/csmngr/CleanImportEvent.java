/*
 * A package-private component event with no payload beyond its source and fromClient flag, so
 * listeners react to its type alone.
 */
package com.calbetra.lujp.ui.csmngr;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class CleanImportEvent extends ComponentEvent<Component> {
    
    private static final long serialVersionUID = -5017620329395710171L;
       
    public CleanImportEvent(Component source, boolean fromClient) {
        super(source, fromClient);
    }

}
