/*
 * Builds a wizard page, routed at "income", from a keyed heading, one labelled integer field and
 * two grids over the same table "F0181_Teilhaber". Each grid is followed by a total row. Both
 * grids use ParticipatorGridDataProvider and hide the new-item component and the action and edit
 * columns; they differ only in width, headline and the columns they show. Each total row pairs a
 * label and an integer field created with the same model id. Columns have fixed widths and a flex
 * grow of 0, sized so each grid's columns fit inside the grid's set width.
 */
package com.calbetra.lujp.ui.views.wizard.earnings;

import com.calbetra.component.grid.IFGridView;
import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.components.NumberedEntityLabel;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.calbetra.lujp.ui.views.wizard.participator.ParticipatorGridDataProvider;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.Route;

@Route(value = "income", layout = MainLayout.class)
public class IncomeView extends SplitViewFrameWizard {

    private static final long serialVersionUID = -3428053829621858613L;

    private static final String X_REQUIRED_ID = "X_REQUIRED_INCOME";
    private static final String MODEL_ID_INCOME = "F0182_8BET";

    /**
     * Model ids for the shared table and its columns. Both grids reuse MODEL_ID_NUMBER and
     * MODEL_ID_NAME; the remaining ids are split between the top grid and the bottom grid.
     */
    private static final String TABLE_PARTICIPATOR = "F0181_Teilhaber";
    private static final String MODEL_ID_NUMBER = "partnerNUMMER";
    private static final String MODEL_ID_NAME = "partnerNAME_Display";
    private static final String MODEL_ID_PERCENTAGE = "partner9ANTREINGPROZ";
    private static final String MODEL_ID_SHARE_ON_PROFIT = "partner9ANTREINGFR";
    private static final String MODEL_ID_SALARY = "partner9GEHALT";
    private static final String MODEL_ID_INTEREST = "partner9ZINSEN";
    private static final String MODEL_ID_TOTAL = "partner9TOTLIST";
    private static final String MODEL_ID_TOTAL_INCOME = "partner10PVGES";
    private static final String MODEL_ID_EMPLOYERS_SHARE = "partner10BVAG";

    /**
     * The two totals, one shown under each grid. Each id names both the label and the field of its
     * total row.
     */
    private static final String MODEL_ID_F0183_9TOTAL = "F0183_9TOTAL";
    private static final String MODEL_ID_TOTAL_SHARE = "F0183_10TOTAL";

    /**
     * The column widths are sized to fit their grids. The top grid's seven columns total 8 + 22 +
     * 8 + 14 × 4 = 94em inside 95em, and the bottom grid's four columns total 8 + 22 + 14 + 14 =
     * 58em inside 59em.
     */
    private static final String WIDTH_TOP_TABLE = "95em";
    private static final String WIDTH_BOTTOM_TABLE = "59em";
    private static final String WIDTH_SHORT_COLUMN = "8em";
    private static final String WIDTH_MEDIUM_COLUMN = "14em";
    private static final String WIDTH_LONG_COLUMN = "22em";

    // ----------------------------------------------------------------------
    // Constructor.
    // ----------------------------------------------------------------------

    public IncomeView() {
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
        // Caps the page at the top table's 95em, the widest section, so the content never grows
        // wider than that table.
        layout.setMaxWidth(WIDTH_TOP_TABLE);

        layout.add(new IFHtmlKeyText(X_REQUIRED_ID));
        layout.add(getTopForm());
        layout.add(getTopTableLayout());
        layout.add(getBottomTableLayout());

        return layout;
    }

    private HorizontalLayout getTopForm() {
        HorizontalLayout layout = new HorizontalLayout();
        layout.setWidth(WIDTH_TOP_TABLE);

        // The label gets MODEL_ID_INCOME + ".keyNr" as its first argument and the plain model id
        // as its second. Its full width takes the room the 14em field leaves in the row.
        NumberedEntityLabel label = new NumberedEntityLabel(
                MODEL_ID_INCOME + ".keyNr", MODEL_ID_INCOME);
        label.setWidthFull();
        layout.add(label);

        IFIntegerField field = new IFIntegerField(MODEL_ID_INCOME, false);
        field.setWidth(WIDTH_MEDIUM_COLUMN);
        layout.add(field);

        return layout;
    }

    private VerticalLayout getTopTableLayout() {
        // Each grid method builds its own IFGridView over the same table id and provider class, so
        // the two grids are separate components.
        IFGridView grid = new IFGridView(TABLE_PARTICIPATOR,
                ParticipatorGridDataProvider.class, false);
        grid.setWidth(WIDTH_TOP_TABLE);
        // With the new-item component and the action and edit columns hidden, only the data
        // columns added below stay visible.
        grid.setNewItemComponentVisible(false);
        grid.setActionColumnVisible(false);
        grid.setEditColumnVisible(false);

        // Add headline component
        IFHtmlKeyText headline = new IFHtmlKeyText("income.label1");
        headline.setWidthFull();
        grid.setToolbar(headline);

        // Setting the columns
        grid.addIntegerFieldColumn(MODEL_ID_NUMBER).setFlexGrow(0)
                .setWidth(WIDTH_SHORT_COLUMN);
        grid.addTextFieldColumn(MODEL_ID_NAME).setFlexGrow(0)
                .setWidth(WIDTH_LONG_COLUMN);
        grid.addIntegerFieldColumn(MODEL_ID_PERCENTAGE).setFlexGrow(0)
                .setWidth(WIDTH_SHORT_COLUMN);
        grid.addIntegerFieldColumn(MODEL_ID_SHARE_ON_PROFIT).setFlexGrow(0)
                .setWidth(WIDTH_MEDIUM_COLUMN);
        grid.addIntegerFieldColumn(MODEL_ID_SALARY).setFlexGrow(0)
                .setWidth(WIDTH_MEDIUM_COLUMN);
        grid.addIntegerFieldColumn(MODEL_ID_INTEREST).setFlexGrow(0)
                .setWidth(WIDTH_MEDIUM_COLUMN);
        grid.addIntegerFieldColumn(MODEL_ID_TOTAL).setFlexGrow(0)
                .setWidth(WIDTH_MEDIUM_COLUMN);

        // The total row sits under the grid. The full-width label fills the space to the left of a
        // 14em field, the same width as the medium columns, and CENTER aligns both vertically.
        HorizontalLayout totalLayout = new HorizontalLayout();
        totalLayout.setDefaultVerticalComponentAlignment(
                FlexComponent.Alignment.CENTER);
        totalLayout.setWidthFull();

        IFHtmlEntityLabel totalLabel = new IFHtmlEntityLabel(
                MODEL_ID_F0183_9TOTAL);
        totalLabel.setWidthFull();
        totalLayout.add(totalLabel);

        IFIntegerField totalField = new IFIntegerField(MODEL_ID_F0183_9TOTAL,
                false);
        totalField.setWidth(WIDTH_MEDIUM_COLUMN);
        totalLayout.add(totalField);

        VerticalLayout layout = new VerticalLayout();
        layout.setWidth(WIDTH_TOP_TABLE);
        // With spacing and padding turned off, the total row sits right against the grid.
        layout.setSpacing(false);
        layout.setPadding(false);
        layout.add(grid);
        layout.add(totalLayout);

        return layout;
    }

    private VerticalLayout getBottomTableLayout() {
        // Same setup as the top grid, but at the narrower 59em width and with its own headline and
        // columns.
        IFGridView grid = new IFGridView(TABLE_PARTICIPATOR,
                ParticipatorGridDataProvider.class, false);
        grid.setWidth(WIDTH_BOTTOM_TABLE);
        grid.setNewItemComponentVisible(false);
        grid.setActionColumnVisible(false);
        grid.setEditColumnVisible(false);

        // Add headline component
        IFHtmlKeyText headline = new IFHtmlKeyText("income.label2");
        headline.setWidthFull();
        grid.setToolbar(headline);

        // Setting the columns
        grid.addIntegerFieldColumn(MODEL_ID_NUMBER).setFlexGrow(0)
                .setWidth(WIDTH_SHORT_COLUMN);
        grid.addTextFieldColumn(MODEL_ID_NAME).setFlexGrow(0)
                .setWidth(WIDTH_LONG_COLUMN);
        // In place of the top grid's five share columns, this grid shows two medium columns. Its
        // total comes from MODEL_ID_TOTAL_SHARE rather than MODEL_ID_F0183_9TOTAL.
        grid.addIntegerFieldColumn(MODEL_ID_TOTAL_INCOME).setFlexGrow(0)
                .setWidth(WIDTH_MEDIUM_COLUMN);
        grid.addIntegerFieldColumn(MODEL_ID_EMPLOYERS_SHARE).setFlexGrow(0)
                .setWidth(WIDTH_MEDIUM_COLUMN);

        HorizontalLayout totalLayout = new HorizontalLayout();
        totalLayout.setDefaultVerticalComponentAlignment(
                FlexComponent.Alignment.CENTER);
        totalLayout.setWidthFull();

        IFHtmlEntityLabel totalLabel = new IFHtmlEntityLabel(
                MODEL_ID_TOTAL_SHARE);
        totalLabel.setWidthFull();
        totalLayout.add(totalLabel);

        IFIntegerField totalField = new IFIntegerField(MODEL_ID_TOTAL_SHARE,
                false);
        totalField.setWidth(WIDTH_MEDIUM_COLUMN);
        totalLayout.add(totalField);

        VerticalLayout layout = new VerticalLayout();
        layout.setWidth(WIDTH_BOTTOM_TABLE);
        layout.setSpacing(false);
        layout.setPadding(false);
        layout.add(grid);
        layout.add(totalLayout);

        return layout;
    }

}
