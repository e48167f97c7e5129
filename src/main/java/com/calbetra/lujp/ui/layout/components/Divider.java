package com.calbetra.lujp.ui.layout.components;

import com.calbetra.lujp.ui.UIUtils;
import com.vaadin.flow.component.html.Div;

/**
 * Attach the divider to a panel that you want to separate from another.
 * 
 */
public class Divider extends FlexBoxLayout {

    private static final long serialVersionUID = -3284475386740668711L;
    private String CLASS_NAME = "divider";

    private Div divider;

    /**
     * Use this constructor if you want to have default {@link Alignment#CENTER} for alignment of
     * the internal div.
     * 
     * @param height Height of divider
     */
    public Divider(final String height) {
        this(Alignment.CENTER, height);
    }

    /**
     * This method will set {@link Alignment} inside divider component.
     * 
     * @param alignment Alignment to set
     * @param height    Height of divider
     */
    public Divider(final Alignment alignment, final String height) {
        super();
        setAlignItems(alignment);
        // setClassName replaces any class names already present, leaving only the divider class.
        setClassName(CLASS_NAME);
        setHeight(height);

        // The visible line is a 1px inner div stretched to full width; the outer height only sets
        // the space around it, and the alignment decides where the line sits.
        divider = new Div();
        UIUtils.setBackgroundColor("var(--lumo-contrast-10pct)", divider);
        divider.setHeight("1px");
        divider.setWidthFull();
        this.add(divider);
    }

}
