/*
 * Builds a routed page inside MainLayout showing a key text, a top row with one numbered integer
 * input, and a grid of ParticipatorGridDataProvider rows bound to the F0181_Teilhaber table. The
 * grid has seven fixed-width columns, four of which carry a separate integer field in their footer
 * for totals. Those footer fields are keyed by their own model ids, and this code computes nothing
 * into them. Every width comes from the constants, so the top row, the grid and the content line
 * up at 95em.
 */
package com.calbetra.lujp.ui.views.wizard.equity;

import com.calbetra.component.grid.IFGridView;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.components.NumberedEntityLabel;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.calbetra.lujp.ui.views.wizard.participator.ParticipatorGridDataProvider;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.Route;

@Route(value = "assetsStep2.collective", layout = MainLayout.class)
public class CollectiveAssetsStep2View extends SplitViewFrameWizard {

	private static final long serialVersionUID = -3428053829621858613L;
	
    private static final String X_REQUIRED_ID = "X_REQUIRED_ANTGES";

    /**
     * The table id is passed with the row class to IFGridView. The MODEL_ID column ids below are
     * row model ids, while the MODEL_ID_TOTAL_ ids key standalone footer fields.
     */
    private static final String TABLE_PARTICIPATOR = "F0181_Teilhaber";

    private static final String MODEL_ID_NUMBER = "partnerNUMMER";
    private static final String MODEL_ID_NAME = "partnerNAME_Display";
    private static final String MODEL_ID_PERCENTAGE = "partner16ANTREINGPROZ";
    private static final String MODEL_ID_CAPITAL = "partner16ANTREINGFR";
    private static final String MODEL_ID_CREDIT = "partner16GEHALT";
    private static final String MODEL_ID_DEBT = "partner16ZINSEN";
    private static final String MODEL_ID_TOTAL = "partner16TOTLIST";

    private static final String MODEL_ID_TOTAL_CAPITAL = "F0181_TeilhaberReinVermoegen";
    private static final String MODEL_ID_TOTAL_CREDIT = "F0181_TeilhaberGuthaben";
    private static final String MODEL_ID_TOTAL_DEBT = "F0181_TeilhaberZinsen";
    private static final String MODEL_ID_TOTAL_ASSET = "F0184_15TOT";

    /**
     * The column widths sum to 8+22+8+4*14 = 94em, just inside the 95em table width, since no
     * column grows.
     */
    private static final String WIDTH_TABLE = "95em";
    private static final String WIDTH_SHORT_COLUMN = "8em";
    private static final String WIDTH_MEDIUM_COLUMN = "14em";
    private static final String WIDTH_LONG_COLUMN = "22em";
    private static final String WIDTH_MEDIUM_TOTAL = "12em";
    
	public CollectiveAssetsStep2View() {
		setViewContent(createContent());
	}

	private final Component createContent() {
        final FlexBoxLayout content = createNoTableContentLayout();
        content.setMaxWidth(WIDTH_TABLE);
        content.add(new IFHtmlKeyText(X_REQUIRED_ID));
        content.add(getTopForm());
        content.add(getParticipatorLayout());
        return content;
	}

	/**
	 * The label takes the remaining width, and the input is fixed at 14em, the same width as the
	 * medium grid columns.
	 */
	private HorizontalLayout getTopForm() {
		HorizontalLayout layout = new HorizontalLayout();
		layout.setWidth(WIDTH_TABLE);
		
		NumberedEntityLabel topLabel = new NumberedEntityLabel("F0183_13BUCH.keyNr", "F0183_13BUCH");
		topLabel.setWidthFull();
		layout.add(topLabel);
		IFIntegerField input = new IFIntegerField("F0183_13BUCH", false);
		input.setWidth(WIDTH_MEDIUM_COLUMN);
		layout.add(input);

		return layout;
	}

    private IFGridView<ParticipatorGridDataProvider> getParticipatorLayout() {
		final IFGridView<ParticipatorGridDataProvider> view = new IFGridView<>(TABLE_PARTICIPATOR, ParticipatorGridDataProvider.class);
		view.setWidth(WIDTH_TABLE);
		// Hides the new-item, action and edit columns, leaving only the seven data columns. The
		// header key text becomes the toolbar at full width.
		view.setNewItemComponentVisible(false);
		view.setActionColumnVisible(false);
		view.setEditColumnVisible(false);
		final IFHtmlKeyText header = new IFHtmlKeyText("asset.collective.tableHeader");
		header.setWidthFull();
		view.setToolbar(header);
		
		view.addIntegerFieldColumn(MODEL_ID_NUMBER).setFlexGrow(0).setWidth(WIDTH_SHORT_COLUMN);
		view.addTextFieldColumn(MODEL_ID_NAME).setFlexGrow(0).setWidth(WIDTH_LONG_COLUMN);
		view.addIntegerFieldColumn(MODEL_ID_PERCENTAGE).setFlexGrow(0).setWidth(WIDTH_SHORT_COLUMN);
		// These columns are kept in variables so that footers can be attached to them once all
		// columns exist.
		Grid.Column<ParticipatorGridDataProvider> cCapital = view.addIntegerFieldColumn(MODEL_ID_CAPITAL)
            .setFlexGrow(0).setWidth(WIDTH_MEDIUM_COLUMN);
		Grid.Column<ParticipatorGridDataProvider> cCredit = view.addIntegerFieldColumn(MODEL_ID_CREDIT)
            .setFlexGrow(0).setWidth(WIDTH_MEDIUM_COLUMN);
		Grid.Column<ParticipatorGridDataProvider> cDebt = view.addIntegerFieldColumn(MODEL_ID_DEBT)
            .setFlexGrow(0).setWidth(WIDTH_MEDIUM_COLUMN);
		Grid.Column<ParticipatorGridDataProvider> cTotal = view.addIntegerFieldColumn(MODEL_ID_TOTAL)
            .setFlexGrow(0).setWidth(WIDTH_MEDIUM_COLUMN);

        // One variable is reused, but each field is configured and attached before the variable is
        // reassigned, so every footer gets its own instance. The fields are 12em wide inside 14em
        // columns.
        IFIntegerField input = new IFIntegerField(MODEL_ID_TOTAL_CAPITAL, false);
        input.setWidth(WIDTH_MEDIUM_TOTAL);
        cCapital.setFooter(input);
        input = new IFIntegerField(MODEL_ID_TOTAL_CREDIT, false);
        input.setWidth(WIDTH_MEDIUM_TOTAL);
        cCredit.setFooter(input);
        input = new IFIntegerField(MODEL_ID_TOTAL_DEBT, false);
        input.setWidth(WIDTH_MEDIUM_TOTAL);
        cDebt.setFooter(input);
        input = new IFIntegerField(MODEL_ID_TOTAL_ASSET, false);
        input.setWidth(WIDTH_MEDIUM_TOTAL);
        cTotal.setFooter(input);

        return view;
    }
}
