/*
 * A package-private component event that carries no data; listeners respond to its type and source
 * only.
 */
package com.calbetra.lujp.ui.csmngr;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class NavigationChangedEvent extends ComponentEvent<Component> {
    
    private static final long serialVersionUID = -8275565045299822891L;
       
    public NavigationChangedEvent(Component source, boolean fromClient) {
        super(source, fromClient);
    }

}
