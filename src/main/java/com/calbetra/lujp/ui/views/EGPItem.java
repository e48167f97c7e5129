/*
 * A list item made from an icon and a text, used by the drawer content for each clickable
 * validation entry.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.lujp.ui.layout.components.ListItem;
import com.vaadin.flow.component.Component;

@SuppressWarnings("serial")
public class EGPItem extends ListItem {

    private static final long serialVersionUID = -1359149682395668726L;

    public EGPItem(Component icon, String text) {
        super(icon, text);
    }

}
