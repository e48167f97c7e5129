/*
 * Vaadin component event that a DetailsDrawer can fire to ask for it to be opened, carrying a type
 * string that listeners read through getType.
 */
package com.calbetra.lujp.ui.layout.components;

import com.vaadin.flow.component.ComponentEvent;

/**
 * Details drawer force open event
 *
 */
public class DetailsDrawerForceOpenEvent extends ComponentEvent<DetailsDrawer> {

    private static final long serialVersionUID = 8974307071792166533L;
    /**
     * Set only by the constructor; no value is checked or required.
     */
    private String type;

    public DetailsDrawerForceOpenEvent(final DetailsDrawer source, final boolean fromClient, final String type) {
        super(source, fromClient);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
