/*
 * Builds a routed Vaadin wizard page at the path "segmentAccounting" inside MainLayout: a grid of
 * integer entry fields named by key strings. The constructor assembles the whole component tree
 * once, stacking a page title, a header row, three panels and a footer in that order inside a
 * width-bounded flex box. Each panel is an eight-column FormLayout. A data row there is a label
 * spanning four columns followed by four cells in the column order total, BT, CH, AU, and an empty
 * Span fills any cell that has no field so the later cells stay under the right heading.
 */
package com.calbetra.lujp.ui.views.wizard.additional.segmentaccounting;

import com.calbetra.component.checkbox.IFEntityCheckbox;
import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Hr;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.Route;

@Route(value = "segmentAccounting", layout = MainLayout.class)
public class SegmentAccountingView extends SplitViewFrameWizard {
    /**
     * Vaadin components are Serializable, so a fixed version id keeps the serialized form of this
     * view stable.
     */
    private static final long serialVersionUID = 1390339396286877184L;

    /**
     * All content is built here, once per instance, so each view instance owns its own label and
     * field components.
     */
    public SegmentAccountingView() {
        setViewContent(createContent());
    }

    /**
     * The order of the add calls is the top-to-bottom order on screen. Only getPanel1 carries the
     * column headings, so it must stay above the other panels and the footer. The width bounds
     * keep the eight columns from being squeezed below 60em or stretched past 90em.
     */
    private final Component createContent() {
        FlexBoxLayout content = createNoTableContentLayout();
        content.setMinWidth("60em");
        content.setMaxWidth("90em");
        content.add(new IFHtmlKeyText("segmentAccounting.title.page"));
        content.add(createHeaderPanel());
        content.add(getPanel1());
        content.add(getPanel2());
        content.add(getPanel3());
        content.add(getFooter());
        return content;
    }

    /**
     * Full-width row that right-justifies and vertically centres its label, so the label sits at
     * the right edge of the one grid column it is given by createHeaderPanel.
     */
    private HorizontalLayout createCurrencyPanel() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setWidthFull();
        layout.setMargin(false);
        layout.setPadding(false);
        layout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
        layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
        IFEntityLabel labelCurr = new IFEntityLabel("F0152_101");
        layout.add(labelCurr);
        return layout;
    }

    private FormLayout createHeaderPanel() {
        FormLayout form = new FormLayout();
        // A single responsive step starting at 0em gives the form eight columns at every width
        // instead of collapsing to fewer on narrow screens.
        form.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 8));

        // The checkbox spans 7 columns and the currency panel takes the 8th, so together they fill
        // exactly one row.
        form.add(new IFEntityCheckbox("formDVAlternateForm"), 7);
        form.add(createCurrencyPanel());

        return form;
    }

    @SuppressWarnings("nls")
    private FormLayout getPanel1() {
        FormLayout layout = new FormLayout();
        layout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 8));
        // A blank 4-column Span covers the label area, so the four headings land in columns 5 to
        // 8, above the total, BT, CH and AU cells of the rows below.
        layout.add(new Span(), 4);
        layout.add(new IFHtmlKeyText("F5401_headerTotal"));
        layout.add(new IFHtmlKeyText("F5401_headerBT"));
        layout.add(new IFHtmlKeyText("F5401_headerCH"));
        layout.add(new IFHtmlKeyText("F5401_headerAU"));

        // A section heading spanning all 8 columns sits on a row of its own, so the next label
        // starts again at column 1.
        layout.add(new IFHtmlKeyText("F5401_headerIncome"), 8);

        layout.add(new IFHtmlKeyText("F5401_ERWVDL"), 4);
        // Each data row adds up to 4 + 1 + 1 + 1 + 1 = 8 columns, which is why the next label
        // always begins a new line.
        layout.add(new IFIntegerField("F5401_ERTOTWVDL", false));
        // This row has no BT field. Without the empty Span, the CH and AU fields would move one
        // column left, under the BT and CH headings.
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_ERWVDLCH", false));
        layout.add(new IFIntegerField("F5401_ERWVDLAU", false));

        layout.add(new IFHtmlKeyText("F5401_otherProfit"), 8);

        layout.add(new IFHtmlKeyText("F5401_ERDVZI"), 4);
        layout.add(new IFIntegerField("F5401_ERTOTDVZI", false));
        layout.add(new IFIntegerField("F5401_ERDVZIBT", false));
        layout.add(new IFIntegerField("F5401_ERDVZICH", false));
        layout.add(new IFIntegerField("F5401_ERDVZIAU", false));

        layout.add(new IFHtmlKeyText("F5401_ERPALI"), 4);
        layout.add(new IFIntegerField("F5401_ERTOTPALI", false));
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_ERPALICH", false));
        layout.add(new IFIntegerField("F5401_ERPALIAU", false));

        layout.add(new IFHtmlKeyText("F5401_ERKAAW"), 4);
        layout.add(new IFIntegerField("F5401_ERTOTKAAW", false));
        layout.add(new IFIntegerField("F5401_ERKAAWBT", false));
        layout.add(new IFIntegerField("F5401_ERKAAWCH", false));
        layout.add(new IFIntegerField("F5401_ERKAAWAU", false));

        layout.add(new IFHtmlKeyText("F5401_ERLISCH"), 4);
        layout.add(new IFIntegerField("F5401_ERTOTLISCH", false));
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_ERLISCHCH", false));
        layout.add(new IFIntegerField("F5401_ERLISCHAU", false));

        layout.add(new IFHtmlKeyText("F5401_ERUEEK"), 4);
        layout.add(new IFIntegerField("F5401_ERTOTUEEK", false));
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_ERUEEKCH", false));
        layout.add(new IFIntegerField("F5401_ERUEEKAU", false));

        layout.add(new IFHtmlKeyText("F5401_TOTALEK"), 4);
        // The same key names both the label text above and the total field here.
        layout.add(new IFIntegerField("F5401_TOTALEK", false));
        layout.add(new IFIntegerField("F5401_TOTALEKBT", false));
        layout.add(new IFIntegerField("F5401_TOTALEKCH", false));
        layout.add(new IFIntegerField("F5401_TOTALEKAU", false));

        // A full-width rule closes the section, taking a whole row by itself.
        layout.add(new Hr(), 8);

        return layout;
    }

    @SuppressWarnings("nls")
    private FormLayout getPanel2() {
        FormLayout layout = new FormLayout();
        layout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 8));

        layout.add(new IFHtmlKeyText("F5401_AWPERS"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTPERS", false));
        layout.add(new IFIntegerField("F5401_AWPERSBT", false));
        layout.add(new IFIntegerField("F5401_AWPERSCH", false));
        layout.add(new IFIntegerField("F5401_AWPERSAU", false));

        layout.add(new IFHtmlKeyText("F5401_AWVERW"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTVERW", false));
        layout.add(new IFIntegerField("F5401_AWVERWBT", false));
        layout.add(new IFIntegerField("F5401_AWVERWCH", false));
        layout.add(new IFIntegerField("F5401_AWVERWAU", false));

        layout.add(new IFHtmlKeyText("F5401_AWPALI"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTPALI", false));
        // Keeps the BT column empty for this row so the CH and AU values stay in their own
        // columns.
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_AWPALICH", false));
        layout.add(new IFIntegerField("F5401_AWPALIAU", false));

        layout.add(new IFHtmlKeyText("F5401_AWMGT"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTMGT", false));
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_AWMGTCH", false));
        layout.add(new IFIntegerField("F5401_AWMGTAU", false));

        layout.add(new IFHtmlKeyText("F5401_TOTALAW"), 4);
        layout.add(new IFIntegerField("F5401_TOTALAW", false));
        layout.add(new IFIntegerField("F5401_TOTALAWBT", false));
        layout.add(new IFIntegerField("F5401_TOTALAWCH", false));
        layout.add(new IFIntegerField("F5401_TOTALAWAU", false));

        layout.add(new Hr(), 8);

        return layout;
    }

    @SuppressWarnings("nls")
    private FormLayout getPanel3() {
        FormLayout layout = new FormLayout();
        layout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 8));

        layout.add(new IFHtmlKeyText("F5401_AWWVDL"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTWVDL", false));
        // Placeholder for the missing BT cell, as in the other rows that have no BT field.
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_AWWVDLCH", false));
        layout.add(new IFIntegerField("F5401_AWWVDLAU", false));

        layout.add(new IFHtmlKeyText("F5401_AWPVAU"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTPVAU", false));
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_AWPVAUCH", false));
        layout.add(new IFIntegerField("F5401_AWPVAUAU", false));

        layout.add(new IFHtmlKeyText("F5401_AWLISCH"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTLISCH", false));
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_AWLISCHCH", false));
        layout.add(new IFIntegerField("F5401_AWLISCHAU", false));

        layout.add(new IFHtmlKeyText("F5401_AWFINZ"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTFINZ", false));
        layout.add(new IFIntegerField("F5401_AWFINZBT", false));
        layout.add(new IFIntegerField("F5401_AWFINZCH", false));
        layout.add(new IFIntegerField("F5401_AWFINZAU", false));

        layout.add(new IFHtmlKeyText("F5401_AWSteuern"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTSteuern", false));
        layout.add(new IFIntegerField("F5401_AWSteuernBT", false));
        layout.add(new IFIntegerField("F5401_AWSteuernCH", false));
        layout.add(new IFIntegerField("F5401_AWSteuernAU", false));

        layout.add(new IFHtmlKeyText("F5401_AWUEAW"), 4);
        layout.add(new IFIntegerField("F5401_AWTOTUEAW", false));
        layout.add(new IFIntegerField("F5401_AWUEAWBT", false));
        layout.add(new IFIntegerField("F5401_AWUEAWCH", false));
        layout.add(new IFIntegerField("F5401_AWUEAWAU", false));

        layout.add(new IFHtmlKeyText("F5401_TOTALUEAW"), 4);
        layout.add(new IFIntegerField("F5401_TOTALUEAW", false));
        layout.add(new IFIntegerField("F5401_TOTALUEAWBT", false));
        layout.add(new IFIntegerField("F5401_TOTALUEAWCH", false));
        layout.add(new IFIntegerField("F5401_TOTALUEAWAU", false));

        layout.add(new Hr(), 8);

        return layout;
    }

    @SuppressWarnings("nls")
    private FormLayout getFooter() {
        FormLayout layout = new FormLayout();
        layout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 8));

        // As with the total rows in the panels, the label key and the total field share a name.
        layout.add(new IFHtmlKeyText("F5401_ERGEBNISJRTOT"), 4);
        layout.add(new IFIntegerField("F5401_ERGEBNISJRTOT", false));
        layout.add(new IFIntegerField("F5401_ERGEBNISJRBT", false));
        layout.add(new IFIntegerField("F5401_ERGEBNISJRCH", false));
        layout.add(new IFIntegerField("F5401_ERGEBNISJRAU", false));

        // A full-width rule separates the result row from the rows that follow.
        layout.add(new Hr(), 8);

        layout.add(new IFHtmlKeyText("F5401_VerlustVorjahr"), 4);
        layout.add(new IFIntegerField("F5401_VerlustVorjahrTotal", false));
        // Empty BT cell, so the CH and AU fields line up with their headings.
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_VerlustVorjahrCH", false));
        layout.add(new IFIntegerField("F5401_VerlustVorjahrAU", false));

        layout.add(new IFHtmlKeyText("F5401_Verlust"), 4);
        layout.add(new IFIntegerField("F5401_VerlustTotal", false));
        layout.add(new Span());
        layout.add(new IFIntegerField("F5401_VerlustCH", false));
        layout.add(new IFIntegerField("F5401_VerlustAU", false));

        // Separates these rows from the final row.
        layout.add(new Hr(), 8);

        layout.add(new IFHtmlKeyText("F5401_Steuerbart"), 4);
        // The last row has no closing rule because it is the end of the page content.
        layout.add(new IFIntegerField("F5401_SteuerbartTotal", false));
        layout.add(new IFIntegerField("F5401_SteuerbarBT", false));
        layout.add(new IFIntegerField("F5401_SteuerbarCH", false));
        layout.add(new IFIntegerField("F5401_SteuerbarAU", false));

        return layout;
    }
}
