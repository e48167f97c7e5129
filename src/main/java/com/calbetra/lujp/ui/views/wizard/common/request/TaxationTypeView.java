/*
 * Builds a wizard page, routed at "taxType", that shows a keyed heading and a single
 * IFEntityCheckbox created with the key "taxationIdealPurpose". The content is built once in the
 * constructor and passed to the inherited setViewContent.
 */
package com.calbetra.lujp.ui.views.wizard.common.request;

import com.calbetra.component.checkbox.IFEntityCheckbox;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.router.Route;

@Route(value = "taxType", layout = MainLayout.class)
public class TaxationTypeView extends SplitViewFrameWizard {

    private static final long serialVersionUID = -2929015229473815878L;

    // ----------------------------------------------------------------------
    // Constructor.
    // ----------------------------------------------------------------------

    public TaxationTypeView() {
        setViewContent(createContent());
    }

    // ----------------------------------------------------------------------
    // Private methods.
    // ----------------------------------------------------------------------

    /**
     * Create content of component.
     * 
     * @return component
     */
    private final Component createContent() {
        // No max width is set here, unlike the other pages, so the layout keeps the width that
        // createNoTableContentLayout gives it.
        FlexBoxLayout layout = createNoTableContentLayout();

        layout.add(new IFHtmlKeyText("X_REQUIRED_TAXTYPE"));
        layout.add(new IFEntityCheckbox("taxationIdealPurpose"));

        return layout;
    }

}
