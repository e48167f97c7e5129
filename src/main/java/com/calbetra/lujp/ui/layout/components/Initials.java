/*
 * Small square badge that shows a short text, such as a person's initials, centred in a medium
 * Lumo-sized box with rounded corners, small semi-bold type and the dark theme.
 */
package com.calbetra.lujp.ui.layout.components;

import com.calbetra.component.util.css.FontWeight;
import com.calbetra.component.util.lumo.LumoBorderRadius;
import com.calbetra.component.util.lumo.LumoFontSize;
import com.calbetra.lujp.ui.UIUtils;

/**
 * Component that displays initials
 *
 */
public class Initials extends FlexBoxLayout {

    private static final long serialVersionUID = 2767072837460520478L;
    private String CLASS_NAME = "initials";

    public Initials(String text) {
        super();
        setAlignItems(Alignment.CENTER);
        setBorderRadius(LumoBorderRadius.L);
        // Replaces any existing class names with "initials".
        setClassName(CLASS_NAME);
        UIUtils.setFontSize(LumoFontSize.S, this);
        UIUtils.setFontWeight(FontWeight._600, this);
        setHeight("var(--lumo-size-m)");
        setJustifyContentMode(JustifyContentMode.CENTER);
        // Sets the dark theme on this element only, so the badge contrasts with a light page.
        setTheme("dark");
        setWidth("var(--lumo-size-m)");
        // The text is added as a plain text node; the centre settings above place it in the middle
        // of the square.
        add(text);
    }

}
