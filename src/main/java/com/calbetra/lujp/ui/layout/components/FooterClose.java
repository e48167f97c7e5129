/*
 * Footer bar with one small tertiary Close button, centred on a tinted full-width strip. Callers
 * never reach the button directly and react to clicks only through addCloseListener.
 */
package com.calbetra.lujp.ui.layout.components;

import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.size.Horizontal;
import com.calbetra.lujp.ui.layout.size.Right;
import com.calbetra.lujp.ui.layout.size.Vertical;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.shared.Registration;

/**
 * Footer with Close button.
 *
 */
public final class FooterClose extends FlexBoxLayout {

    private static final long serialVersionUID = 3512844011762684322L;

    private final Button close;

    public FooterClose() {
        super();

        // styling
        setBackgroundColor("var(--lumo-contrast-5pct)");
        // Responsive horizontal padding and small vertical padding keep the strip thin.
        setPadding(Horizontal.RESPONSIVE_L, Vertical.S);
        setSpacing(Right.S);
        setWidthFull();

        // buttons
        close = UIUtils.createTertiaryButton(getTranslation("close.button"));
        // Small variant keeps the button in scale with the compact footer.
        close.addThemeVariants(ButtonVariant.LUMO_SMALL);

        // container
        setJustifyContentMode(JustifyContentMode.CENTER);
        // As the only child, the button ends up centred by the justify mode set above.
        add(close);
    }

    /**
     * Add click listener for close button
     *
     * @param listener click listener
     * @return registration of the listener
     */
    public final Registration addCloseListener(ComponentEventListener<ClickEvent<Button>> listener) {
        // Passes the listener to the button; the returned Registration removes it again, and
        // several listeners can be added.
        return close.addClickListener(listener);
    }
}
