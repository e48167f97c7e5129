/*
 * Lays out a data-entry wizard page, routed at "legalEntityData", as five stacked FormLayout
 * sections. Each section builder returns a new FormLayout with the same responsive steps. It fills
 * that layout with inputs created from model keys, plus empty Span fillers that pad each row.
 * createContent adds the sections in the order they appear on screen, so reordering its add calls
 * reorders the page.
 */
package com.calbetra.lujp.ui.views.wizard.common.data;

import com.calbetra.component.combobox.IFComboBox;
import com.calbetra.component.datepicker.IFDatePicker;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFEmailField;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.formlayout.FormLayout.ResponsiveStep;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.router.Route;

@Route(value = "legalEntityData", layout = MainLayout.class)
public class LegalEntityView extends SplitViewFrameWizard {

    private static final long serialVersionUID = -5503699238787220454L;

    // ----------------------------------------------------------------------
    // Constructor.
    // ----------------------------------------------------------------------

    public LegalEntityView() {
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

        layout.add(getTopLayout());
        layout.add(getAddressLayout());
        layout.add(getMainAddressLayout());
        layout.add(getFiscalYearLayout());
        layout.add(getInquiryLayout());

        return layout;
    }

    private FormLayout getTopLayout() {
        FormLayout layout = new FormLayout();
        // Below 20em of layout width everything falls to one column. From 20em on there are three
        // columns, and each row in this method uses exactly three.
        layout.setResponsiveSteps(new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 3));

        // The heading takes one column. X_FIRMA, at colspan 3, cannot fit beside it, so it starts
        // the next row. X_REFERENZ and X_PersID each then take one column, with a two-column Span
        // filling the rest of their row.
        layout.add(new IFHtmlKeyText("X_REQUIRED_LED"));
        layout.add(new IFTextField("X_FIRMA"), 3);
        layout.add(new IFTextField("X_REFERENZ"));
        layout.add(new Span(), 2);
        layout.add(new IFTextField("X_PersID"));
        layout.add(new Span(), 2);

        return layout;
    }

    private FormLayout getAddressLayout() {
        FormLayout layout = new FormLayout();
        layout.setResponsiveSteps(new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 3));

        layout.add(new IFHtmlKeyText("title.adresse"), 3);
        layout.add(new IFTextField("X_CO"), 3);
        // Street and number share a row as 2 + 1 columns. X_POSTFACH sits alone next to a
        // two-column Span, and X_PLZ plus X_ORT again add up to 1 + 2 = 3.
        layout.add(new IFTextField("X_STRASSE"), 2);
        layout.add(new IFTextField("X_NUMMER"));
        layout.add(new IFTextField("X_POSTFACH"));
        layout.add(new Span(), 2);
        layout.add(new IFTextField("X_PLZ"));
        layout.add(new IFTextField("X_ORT"), 2);

        return layout;
    }

    private FormLayout getMainAddressLayout() {
        FormLayout layout = new FormLayout();
        layout.setResponsiveSteps(new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 3));

        layout.add(new IFHtmlKeyText("title.headoffice"), 3);
        layout.add(new IFTextField("X_HAUPTSITZPLZ"));
        layout.add(new IFTextField("X_HAUPTSITZORT"), 2);
        // This is the only combo box on the page. The following Span fills the other two columns,
        // so the combo box stays one column wide, like X_HAUPTSITZPLZ above it.
        layout.add(new IFComboBox("X_HAUPTSITZKANTON"));
        layout.add(new Span(), 2);

        return layout;
    }

    private FormLayout getFiscalYearLayout() {
        FormLayout layout = new FormLayout();
        layout.setResponsiveSteps(new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 3));

        layout.add(new IFHtmlKeyText("title.fiscalyear"), 3);
        // Each date picker is padded by a two-column Span, so X_BEGINN and X_ENDE stack on
        // separate rows instead of sitting side by side.
        layout.add(new IFDatePicker("X_BEGINN"));
        layout.add(new Span(), 2);
        layout.add(new IFDatePicker("X_ENDE"));
        layout.add(new Span(), 2);

        return layout;
    }

    private FormLayout getInquiryLayout() {
        FormLayout layout = new FormLayout();
        layout.setResponsiveSteps(new ResponsiveStep("0em", 1),
                new ResponsiveStep("20em", 3));

        layout.add(new IFHtmlKeyText("X_REQUIRED_INQUIRYDATA"), 3);
        // Each field spans two of the three columns and a one-column Span closes the row. The four
        // inputs therefore stack at two-thirds width, and the last one is an email field.
        layout.add(new IFTextField("X_VORECHNAM"), 2);
        layout.add(new Span());
        layout.add(new IFTextField("X_VORECHADR"), 2);
        layout.add(new Span());
        layout.add(new IFTextField("X_VORECHTEL"), 2);
        layout.add(new Span());
        layout.add(new IFEmailField("X_VORECHMAIL"), 2);
        layout.add(new Span());

        return layout;
    }

}
