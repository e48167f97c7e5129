/*
 * Vaadin component event that a DetailsDrawer can fire, carrying a free-form type string for
 * listeners to read through getType; fromClient tells whether the browser started it.
 */
package com.calbetra.lujp.ui.layout.components;

import com.vaadin.flow.component.ComponentEvent;

/**
 * Details drawer change state event
 *
 */
public class DetailsDrawerChangeStateEvent extends ComponentEvent<DetailsDrawer> {

    private static final long serialVersionUID = -4133952485545885545L;
    /**
     * Set only by the constructor and never checked, so it may be null.
     */
    private String type;

    public DetailsDrawerChangeStateEvent(final DetailsDrawer source, final boolean fromClient, final String type) {
        super(source, fromClient);
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
