/*
 * Header strip for a details drawer: a full-width column flex layout holding an H4 title label
 * and, with the second constructor, a Tabs component below it.
 */
package com.calbetra.lujp.ui.layout.components;

import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.size.Uniform;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.tabs.Tabs;

/**
 * Details drawer header with a title
 * 
 */
public class DetailsDrawerHeader extends FlexBoxLayout {

    private static final long serialVersionUID = -9188121323068528383L;
    private Label title;

    public DetailsDrawerHeader(final String titleText) {
        super();
        // Adds a CSS class to the header besides the inline layout settings below.
        addClassName("bsb-b");
        // title and optional tabs are stacked in a column
        setFlexDirection(FlexDirection.COLUMN);
        setWidthFull();
        setPadding(Uniform.RESPONSIVE_M);
        setJustifyContentMode(JustifyContentMode.CENTER);

        // Kept in a field so setTitle can change the text later without rebuilding the header.
        title = UIUtils.createH4Label(titleText);

        add(title);
    }

    public DetailsDrawerHeader(final String titleText, final Tabs tabs) {
        this(titleText);
        // Added after the title, so in the column layout the tabs always sit under it.
        add(tabs);
    }

    public void setTitle(final String title) {
        // Changes only the label text; tabs added through the constructor stay as they are.
        this.title.setText(title);
    }

}
