/*
 * Builds a wizard page, routed at "representativeData", from four parts in order: a keyed heading,
 * a five-column FormLayout of text and email fields, a yes/no radio group from UIUtils for the key
 * "F3611_NeueDaten", and a closing keyed text. The constructor builds the content once and passes
 * it to setViewContent.
 */
package com.calbetra.lujp.ui.views.wizard.common.representative;

import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFEmailField;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.formlayout.FormLayout.ResponsiveStep;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.router.Route;

@Route(value = "representativeData", layout = MainLayout.class)
public class RepresentativeView extends SplitViewFrameWizard {

    private static final long serialVersionUID = -5503699238787220454L;

    // ----------------------------------------------------------------------
    // Constructor.
    // ----------------------------------------------------------------------

    public RepresentativeView() {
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
        FlexBoxLayout layout = createNoTableContentLayout();

        layout.add(new IFHtmlKeyText("X_REQUIRED_REPRESENTATIVE"));
        layout.add(getTopLayout());
        layout.add(UIUtils.createYesNoRadioGroup("F3611_NeueDaten"));
        layout.add(new IFHtmlKeyText("representative.label2"));

        return layout;
    }

    private FormLayout getTopLayout() {
        FormLayout layout = new FormLayout();
        // Five columns from 20em of width, one column below that. Every row in this method adds
        // its colspans up to five, using Spans as padding.
        layout.setResponsiveSteps(new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 5));

        layout.add(new IFHtmlKeyText("representative.label1"), 5);
        // X_VFIRMA takes four columns and a one-column Span ends the row. X_VCO takes three
        // columns, followed by a two-column Span.
        layout.add(new IFTextField("X_VFIRMA"), 4);
        layout.add(new Span());
        layout.add(new IFTextField("X_VCO"), 3);
        layout.add(new Span(), 2);
        // Street 3 + number 1 + Span 1 = 5. X_VPOSTFACH then takes one column next to a
        // four-column Span, alone on its row.
        layout.add(new IFTextField("X_VSTRASSE"), 3);
        layout.add(new IFTextField("X_VNUMMER"));
        layout.add(new Span());
        layout.add(new IFTextField("X_VPOSTFACH"));
        layout.add(new Span(), 4);
        layout.add(new IFTextField("X_VPLZ"));
        layout.add(new IFTextField("X_VORT"), 3);
        layout.add(new Span());
        // Phone and email each take three of the five columns, with a two-column Span ending each
        // row.
        layout.add(new IFTextField("X_VTELEFON"), 3);
        layout.add(new Span(), 2);
        layout.add(new IFEmailField("X_VEMAIL"), 3);
        layout.add(new Span(), 2);

        return layout;
    }

}
