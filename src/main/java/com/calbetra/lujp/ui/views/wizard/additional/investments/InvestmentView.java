/*
 * Builds a wizard page from two grids that share one model table id, each followed by read-only
 * footer totals, and then two tax-percentage blocks. The constructor hands the tree built by
 * createContent to the frame, and the order of its add calls fixes the order of the sections. Each
 * grid builder first creates its columns from the model id constants. It then stacks group
 * headings above the column headers with prependHeaderRow. The footers reuse the shared total
 * fields and small helpers for spacers, fixed labels and label, currency and value rows.
 */
package com.calbetra.lujp.ui.views.wizard.additional.investments;

import com.calbetra.component.grid.IFGridView;
import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFFloatField;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.Grid.Column;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.FlexLayout;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.Route;

/**
 * Vaadin resolves the route relative to MainLayout, so this view renders inside that layout rather
 * than as a standalone page.
 */
@Route(value = "investment", layout = MainLayout.class)
public class InvestmentView extends SplitViewFrameWizard {

	private static final long serialVersionUID = 5946048210507410996L;

	// Grids table 1
	private static final String MODEL_TABLE_ID = "F7001_Beteiligungen";
	/**
	 * Column ids for the first grid, each passed to an add*FieldColumn call; the index id is also
	 * reused as the leading column of the second grid.
	 */
	private static final String MODEL_ID_INDEX = "participationIndex";
	private static final String MODEL_ID_DESCRIPTION = "participationBEZ";
	private static final String MODEL_ID_TITLE = "participationANZARTTIT";

	private static final String MODEL_ID_NOM = "participationNOMGR";

	private static final String MODEL_ID_NOM_AMOUNT = "participationNOMBET";

	private static final String MODEL_ID_NOM_PERCENTAGE = "participationNOMPROZ";
	private static final String MODEL_ID_SALE_VALUE = "participationVWERT";
	private static final String MODEL_ID_PROFIT_CHF = "participationGEWFR";
	private static final String MODEL_ID_PROFIT_PERCENTAGE = "participationGEWPROZ";

	// Grids table 2
	private static final String MODEL_ID_GROSS_YIELD = "participationBRUTTO";
	/**
	 * Column ids for the second grid, which binds to the same MODEL_TABLE_ID as the first but
	 * exposes a different set of columns.
	 */
	private static final String MODEL_ID_AMORTISATION = "participationABERTRAG";
	private static final String MODEL_ID_YIELD = "participationMASSERTRAG";
	private static final String MODEL_ID_ADMINISTRATIVE_COST = "participationVERWAUFWAND";
	private static final String MODEL_ID_FINANCIAL_COST = "participationFINANZAUFWAND";
	private static final String MODEL_ID_PROFIT = "participationNETTOGEW";
	private static final String MODEL_ID_LOSS = "participationNETTOVERL";

	// Footer
	private static final String MODEL_ID_NETTO_PROFIT = "F7001_NETGEWINN2";
	/**
	 * The first id here is also bound by the totalProfit field and by the first row of both tax
	 * blocks, so the same model id appears in three components.
	 */
	private static final String MODEL_ID_PURE_PROFITA = "F7001_GESREINGEW";
	private static final String MODEL_ID_TAX_IN_PERCENTA = "F7001_PROZGST";
	private static final String MODEL_ID_PURE_PROFITB = "F7001_GESREINGEW_BUND";
	private static final String MODEL_ID_TAX_IN_PERCENTB = "F7001_PROZGST_BUND";

	// labels
	private static final String LABEL1 = "investment.label1";
	/**
	 * Keys handed to IFHtmlKeyText for the bottom header row of each grid; the group headings
	 * above them use inline keys instead.
	 */
	private static final String COLUMN_A = "investment.columnA";
	private static final String COLUMN_B = "investment.columnB";

	private static final String COLUMN_C = "investment.columnC";

	private static final String COLUMN_D = "investment.columnD";

	private static final String COLUMN_E = "investment.columnE";
	private static final String COLUMN_F = "investment.columnF";
	private static final String COLUMN_G = "investment.columnG";
	private static final String COLUMN_H = "investment.columnH";
	private static final String LABEL2 = "investment.label2";

	private static final String COLUMN_I = "investment.columnI";
	private static final String COLUMN_J = "investment.columnJ";
	private static final String COLUMN_K = "investment.columnK";
	private static final String COLUMN_L = "investment.columnL";
	private static final String COLUMN_M = "investment.columnM";
	private static final String COLUMN_N = "investment.columnN";
	private static final String COLUMN_O = "investment.columnO";
	private static final String LABEL3A = "investment.label3a";
	private static final String LABEL3B = "investment.label3b";

	// width
	private static final String WIDTH_LONG_FIELD = "250px";
	/**
	 * Column widths are fixed because every column sets flex grow 0; the first grid's columns add
	 * up to 80+190+250+190+150+120+150+150+120 = 1400px, whatever width the grid itself takes.
	 */
	private static final String WIDTH_MEDIUM_FIELD = "190px";
	private static final String WIDTH_SHORT_FIELD = "150px";
	private static final String WIDTH_INDEX_FIELD = "80px";
	private static final String WIDTH_FLOAT_FIELD = "120px";
	private static final String WIDTH_FOOTER_FIELD = "170px";
	private static final String WIDTH_FOOTER_SHORT_FIELD = "130px";
	private static final String WIDTH_FOOTER_FLOAT_FIELD = "70px";

	// const.
	private static final String PLACE_HOLDER_HEIGHT =  "30px";
	/**
	 * Left indent applied before every footer total label, in both footers.
	 */
	private static final String SPACE_BEFOR_LABEL = "140px";
	private static final String WIDTH_TOTAL_LABEL =  "1040px";
	private static final String SPACE_BETWEEN_FIELD = "15px";
	private static final String WIDTH_TOTAL_LABEL2 = "1130px"; // last footer label width

	/**
	 * Read-only totals created once as fields and placed into the footers; each instance may be
	 * added to the tree only once, since a Vaadin component has a single parent.
	 */
	private final IFIntegerField totalTax = new IFIntegerField("F7001_GSWAKT", false);
	private final IFIntegerField totalFinancialCost = new IFIntegerField("F7001_TOTFINA", false);
	private final IFIntegerField totalProfit = new IFIntegerField(MODEL_ID_NETTO_PROFIT, false);

	/**
	 * The content must be built before setViewContent, so all layout work happens eagerly in the
	 * constructor.
	 */
	public InvestmentView() {
		setViewContent(createContent());
	}

	/**
	 * Sections are added in display order: title, intro text, currency label, first grid with its
	 * totals, second intro text, second grid with its totals and tax blocks.
	 */
	private final Component createContent() {
		FlexBoxLayout tableContentLayout = createTableContentLayout();
		tableContentLayout.add(new IFHtmlKeyText("investment.title"));
		tableContentLayout.add(new IFHtmlKeyText(LABEL1));
		tableContentLayout.add(createCurrencyPanel());
		tableContentLayout.add(getTable1());
		tableContentLayout.add(getFooter1());
		tableContentLayout.add(new IFHtmlKeyText(LABEL2));
		tableContentLayout.add(getTable2());
		tableContentLayout.add(getFooter2());
		return tableContentLayout;
	}

	/**
	 * Full width plus JustifyContentMode.END pushes the single currency label to the right edge of
	 * the row.
	 */
	private HorizontalLayout createCurrencyPanel() {
		HorizontalLayout rightPanel = new HorizontalLayout();
		rightPanel.setWidthFull();
		rightPanel.setMargin(false);
		rightPanel.setPadding(false);
		rightPanel.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
		rightPanel.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);

		IFEntityLabel currency = new IFEntityLabel("F0152_101");
		rightPanel.add(currency);

		return rightPanel;
	}

	/**
	 * Builds the first grid: nine fixed-width columns followed by two prepended heading rows.
	 */
	private Component getTable1() {

		IFGridView<InvestmentGridDataBean> grid = new IFGridView<>(MODEL_TABLE_ID, InvestmentGridDataBean.class);
		grid.setWidthFull();
		grid.setMinHeight("22em");

		// The index column gets no header text, so its cells in the heading rows stay empty.
		Column<InvestmentGridDataBean> indexColumn = grid.addIntegerFieldColumn(MODEL_ID_INDEX);
		indexColumn.setFlexGrow(0).setWidth(WIDTH_INDEX_FIELD);
		indexColumn.setTextAlign(ColumnTextAlign.START);
		Column<InvestmentGridDataBean> titleColumn = grid.addTextFieldColumn(MODEL_ID_TITLE);
		titleColumn.setFlexGrow(0).setWidth(WIDTH_MEDIUM_FIELD);
		titleColumn.setHeader(new IFHtmlKeyText(COLUMN_A));
		titleColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> descriptionColumn = grid.addTextFieldColumn(MODEL_ID_DESCRIPTION);
		descriptionColumn.setFlexGrow(0).setWidth(WIDTH_LONG_FIELD);
		descriptionColumn.setHeader(new IFHtmlKeyText(COLUMN_B));
		descriptionColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> nomColumn = grid.addIntegerFieldColumn(MODEL_ID_NOM);
		nomColumn.setFlexGrow(0).setWidth(WIDTH_MEDIUM_FIELD);
		nomColumn.setHeader(new IFHtmlKeyText(COLUMN_C));
		nomColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> nomAmountColumn = grid.addIntegerFieldColumn(MODEL_ID_NOM_AMOUNT);
		nomAmountColumn.setFlexGrow(0).setWidth(WIDTH_SHORT_FIELD);
		nomAmountColumn.setHeader(new IFHtmlKeyText(COLUMN_D));
		nomAmountColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> nomPercentageColumn = grid.addFloatFieldColumn(MODEL_ID_NOM_PERCENTAGE);
		nomPercentageColumn.setFlexGrow(0).setWidth(WIDTH_FLOAT_FIELD);
		nomPercentageColumn.setHeader(new IFHtmlKeyText(COLUMN_E));

		nomPercentageColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> saleValueColumn = grid.addIntegerFieldColumn(MODEL_ID_SALE_VALUE);
		saleValueColumn.setFlexGrow(0).setWidth(WIDTH_SHORT_FIELD);
		saleValueColumn.setHeader(new IFHtmlKeyText(COLUMN_F));
		saleValueColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> profitChfColumn = grid.addIntegerFieldColumn(MODEL_ID_PROFIT_CHF);
		profitChfColumn.setFlexGrow(0).setWidth(WIDTH_SHORT_FIELD);
		profitChfColumn.setHeader(new IFHtmlKeyText(COLUMN_G));
		profitChfColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> profitPercentageColumn = grid.addFloatFieldColumn(MODEL_ID_PROFIT_PERCENTAGE);
		profitPercentageColumn.setFlexGrow(0).setWidth(WIDTH_FLOAT_FIELD);
		profitPercentageColumn.setHeader(new IFHtmlKeyText(COLUMN_H));
		profitPercentageColumn.setTextAlign(ColumnTextAlign.START);

		// prependHeaderRow inserts above all existing header rows, so this row lands directly
		// above the column headers set with setHeader.
		HeaderRow row2 = grid.getGrid().prependHeaderRow();
		row2.getCell(descriptionColumn).setComponent(new IFHtmlKeyText("investment.columnB1"));
		row2.getCell(nomColumn).setComponent(new IFHtmlKeyText("investment.columnC1"));
		row2.getCell(nomAmountColumn).setComponent(new IFHtmlKeyText("investment.columnD1"));
		row2.getCell(nomPercentageColumn).setComponent(new IFHtmlKeyText("investment.columnE1"));
		row2.getCell(saleValueColumn).setComponent(new IFHtmlKeyText("investment.columnF1"));
		row2.getCell(profitChfColumn).setComponent(new IFHtmlKeyText("investment.columnG1"));
		row2.getCell(profitPercentageColumn).setComponent(new IFHtmlKeyText("investment.columnH1"));

		// Prepended after row2, this row ends up topmost; from top to bottom the header reads:
		// this group row, row2, then the column headers.
		HeaderRow row = grid.getGrid().prependHeaderRow();
		row.getCell(titleColumn).setComponent(new IFHtmlKeyText("investment.columnA1"));
		// join merges the listed adjacent cells into one cell, giving four group headings: title
		// alone, then two, three and two columns.
		row.join(descriptionColumn, nomColumn).setComponent(new IFHtmlKeyText("investment.columnBC"));
		row.join(nomAmountColumn, nomPercentageColumn, saleValueColumn)
				.setComponent(new IFHtmlKeyText("investment.columnDEF"));
		row.join(profitChfColumn, profitPercentageColumn).setComponent(new IFHtmlKeyText("investment.columnGH"));

		return grid;
	}

	/**
	 * Builds two stacked total rows, each made of an indent, a wide label, a read-only integer
	 * total, a gap and a trailing fixed label.
	 */
	private Component getFooter1() {

		FlexLayout footer = new FlexLayout();
		footer.setWidthFull();
		footer.setFlexDirection(FlexLayout.FlexDirection.COLUMN);

		// first Row
		HorizontalLayout row1 = new HorizontalLayout();
		row1.add(getSpace(SPACE_BEFOR_LABEL));
		IFHtmlKeyText footerABCD = new IFHtmlKeyText("investment.footerABCD");
		footerABCD.setWidth(WIDTH_TOTAL_LABEL);
		row1.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, footerABCD);
		row1.add(footerABCD);

		// Read-only makes these totals display-only; nothing in this class writes a value into
		// them.
		totalTax.setReadOnly(true);
		totalTax.setWidth(WIDTH_FOOTER_SHORT_FIELD);
		row1.add(totalTax);
		row1.add(getSpace(SPACE_BETWEEN_FIELD));

		// A fresh label is built for each row because one component instance cannot appear in two
		// parents at once.
		IFHtmlKeyText label100 = getFooterLabel100();
		row1.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, label100);
		row1.add(label100);

		footer.add(row1);

		// second Row
		HorizontalLayout row2 = new HorizontalLayout();

		row2.add(getSpace(SPACE_BEFOR_LABEL));

		IFHtmlKeyText footerABC = new IFHtmlKeyText("investment.footerABC");
		footerABC.setWidth(WIDTH_TOTAL_LABEL);
		row1.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, footerABC);
		row2.add(footerABC);

		totalFinancialCost.setReadOnly(true);
		totalFinancialCost.setWidth(WIDTH_FOOTER_SHORT_FIELD);
		row2.add(totalFinancialCost);
		row2.add(getSpace(SPACE_BETWEEN_FIELD));

		IFHtmlKeyText secondLabel100 = getFooterLabel100();
		row2.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, secondLabel100);
		row2.add(secondLabel100);

		footer.add(row2);
		return footer;
	}

	/**
	 * Builds the second grid: an index column plus seven equally wide 190px columns, then three
	 * prepended heading rows.
	 */
	private Component getTable2() {

		IFGridView<InvestmentGridDataBean> grid2 = new IFGridView(MODEL_TABLE_ID, InvestmentGridDataBean.class);
		grid2.setWidthFull();
		grid2.setMinHeight("20em");

		Column<InvestmentGridDataBean> indexColumn = grid2.addIntegerFieldColumn(MODEL_ID_INDEX);
		indexColumn.setFlexGrow(0).setWidth(WIDTH_INDEX_FIELD);
		indexColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> grossYieldColumn = grid2.addIntegerFieldColumn(MODEL_ID_GROSS_YIELD);
		grossYieldColumn.setFlexGrow(0).setWidth(WIDTH_MEDIUM_FIELD);
		grossYieldColumn.setHeader(new IFHtmlKeyText(COLUMN_I));
		grossYieldColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> amortisationColumn = grid2.addIntegerFieldColumn(MODEL_ID_AMORTISATION);
		amortisationColumn.setFlexGrow(0).setWidth(WIDTH_MEDIUM_FIELD);
		amortisationColumn.setHeader(new IFHtmlKeyText(COLUMN_J));
		amortisationColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> yieldColumn = grid2.addIntegerFieldColumn(MODEL_ID_YIELD);
		yieldColumn.setFlexGrow(0).setWidth(WIDTH_MEDIUM_FIELD);
		yieldColumn.setHeader(new IFHtmlKeyText(COLUMN_K));
		yieldColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> administrativeCostColumn = grid2
				.addIntegerFieldColumn(MODEL_ID_ADMINISTRATIVE_COST);
		administrativeCostColumn.setFlexGrow(0).setWidth(WIDTH_MEDIUM_FIELD);
		administrativeCostColumn.setHeader(new IFHtmlKeyText(COLUMN_L));
		administrativeCostColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> financialCostColumn = grid2.addIntegerFieldColumn(MODEL_ID_FINANCIAL_COST);
		financialCostColumn.setFlexGrow(0).setWidth(WIDTH_MEDIUM_FIELD);
		financialCostColumn.setHeader(new IFHtmlKeyText(COLUMN_M));
		financialCostColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> profitColumn = grid2.addIntegerFieldColumn(MODEL_ID_PROFIT);
		profitColumn.setFlexGrow(0).setWidth(WIDTH_MEDIUM_FIELD);
		profitColumn.setHeader(new IFHtmlKeyText(COLUMN_N));
		profitColumn.setTextAlign(ColumnTextAlign.START);

		Column<InvestmentGridDataBean> lossColumn = grid2.addIntegerFieldColumn(MODEL_ID_LOSS);
		lossColumn.setFlexGrow(0).setWidth(WIDTH_MEDIUM_FIELD);
		lossColumn.setHeader(new IFHtmlKeyText(COLUMN_O));
		lossColumn.setTextAlign(ColumnTextAlign.START);

		// First prepended row, so it ends up just above the column headers; only the last two
		// columns get text here.
		HeaderRow row3 = grid2.getGrid().prependHeaderRow();
		row3.getCell(profitColumn).setComponent(new IFHtmlKeyText("investment.columnN1"));
		row3.getCell(lossColumn).setComponent(new IFHtmlKeyText("investment.columnO1"));

		// Sits above row3; the last two columns are joined into one shared heading while the three
		// before them keep separate cells.
		HeaderRow row2 = grid2.getGrid().prependHeaderRow();
		row2.getCell(yieldColumn).setComponent(new IFHtmlKeyText("investment.columnK2"));
		row2.getCell(administrativeCostColumn).setComponent(new IFHtmlKeyText("investment.columnL2"));
		row2.getCell(financialCostColumn).setComponent(new IFHtmlKeyText("investment.columnM2"));
		row2.join(profitColumn, lossColumn).setComponent(new IFHtmlKeyText("investment.columnNO1"));

		// Prepended last, so this row is topmost; profitColumn's cell here is set alone, not
		// joined with the loss column.
		HeaderRow row1 = grid2.getGrid().prependHeaderRow();
		row1.getCell(grossYieldColumn).setComponent(new IFHtmlKeyText("investment.columnI1"));
		row1.getCell(amortisationColumn).setComponent(new IFHtmlKeyText("investment.columnJ1"));
		row1.getCell(yieldColumn).setComponent(new IFHtmlKeyText("investment.columnK1"));
		row1.getCell(administrativeCostColumn).setComponent(new IFHtmlKeyText("investment.columnL1"));
		row1.getCell(financialCostColumn).setComponent(new IFHtmlKeyText("investment.columnM1"));
		row1.getCell(profitColumn).setComponent(new IFHtmlKeyText("investment.columnNO"));

		return grid2;
	}

	/**
	 * Builds the net total row, a fixed-height gap, and two intro-text plus tax-percentage pairs
	 * that differ only in their model ids.
	 */
	private Component getFooter2() {
		FlexLayout layout = new FlexLayout();
		layout.setWidthFull();
		layout.setFlexDirection(FlexLayout.FlexDirection.COLUMN);

		HorizontalLayout row1 = new HorizontalLayout();
		row1.add(getSpace(SPACE_BEFOR_LABEL));

		IFHtmlKeyText totalLabel = new IFHtmlKeyText("investment.footerIJ");
		totalLabel.setWidth(WIDTH_TOTAL_LABEL2);
		row1.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, totalLabel);
		row1.add(totalLabel);

		// Width 170px with a 1130px label, versus 130px with 1040px in the first footer, because
		// this total sits under a wider grid.
		totalProfit.setReadOnly(true);
		totalProfit.setWidth(WIDTH_FOOTER_FIELD);
		row1.add(totalProfit);
		layout.add(row1);

		// The placeholder is an empty Div used only to add 30px of vertical space before the tax
		// blocks.
		layout.add(getPlaceHolder(PLACE_HOLDER_HEIGHT));
		layout.add(new IFHtmlKeyText(LABEL3A));
		// Passing null for the pure-profit text key makes the second row end in a blank spacer
		// instead of a trailing text.
		layout.add(getTaxInPercentage(MODEL_ID_NETTO_PROFIT, "investment.x100", MODEL_ID_PURE_PROFITA, null,
				MODEL_ID_TAX_IN_PERCENTA, "investment.text3"));
		layout.add(new IFHtmlKeyText(LABEL3B));
		layout.add(getTaxInPercentage(MODEL_ID_NETTO_PROFIT, "investment.x100", MODEL_ID_PURE_PROFITB, null,
				MODEL_ID_TAX_IN_PERCENTB, "investment.text3"));

		return layout;

	}

	/**
	 * Returns an empty Span that acts as a fixed-width gap; the padding and font size give it a
	 * height comparable to the neighbouring text.
	 */
	public static Span getSpace(String width) {
		Span space = new Span();
		space.setWidth(width);
		space.getStyle().set("padding-top", "2px");
		space.getStyle().set("padding-bottom", "5px");
		space.getStyle().set("font-size", "14px");
		return space;
	}

	/**
	 * Empty Div whose only job is to reserve vertical space of the given height.
	 */
	public static Div getPlaceHolder(String height) {
		Div div = new Div();
		div.setHeight(height);
		return div;
	}

	/**
	 * Builds the fixed trailing label of a footer row, right-aligned inside a 70px box so it sits
	 * against the total it follows.
	 */
	private IFHtmlKeyText getFooterLabel100() {
		IFHtmlKeyText label100 = new IFHtmlKeyText("investment.footer100");
		label100.setWidth(WIDTH_FOOTER_FLOAT_FIELD);
		label100.getStyle().set("text-align", "right");
		return label100;
	}

	/**
	 * Splits the row into two halves: the left holds two stacked label, currency and value rows;
	 * the right holds a float percentage field with a small caption under it.
	 */
	private HorizontalLayout getTaxInPercentage(String modelIdNetto, String netProfitTextKey, String pureProfitId, String pureProfitTextKey,
			String percentageId, String percentageTextKey) {
		HorizontalLayout combinedLayout = new HorizontalLayout();
		combinedLayout.setWidthFull();
		combinedLayout.setPadding(false);
		combinedLayout.setSpacing(false);

		VerticalLayout leftLayout = new VerticalLayout();
		leftLayout.setPadding(false);
		leftLayout.setSpacing(false);
		leftLayout.setWidth("50%");

		HorizontalLayout nettoProfitLayout = getFieldRow(modelIdNetto, netProfitTextKey);
		// The dashed bottom border separates the net row from the pure-profit row below it.
		nettoProfitLayout.getStyle().set("border-bottom", "1px dashed var(--lumo-contrast-30pct)");
		leftLayout.add(nettoProfitLayout);

		HorizontalLayout pureProfitLayout = getFieldRow(pureProfitId, pureProfitTextKey);
		leftLayout.add(pureProfitLayout);

		combinedLayout.add(leftLayout);

		VerticalLayout rightLayout = new VerticalLayout();
		rightLayout.setPadding(false);
		rightLayout.setSpacing(false);
		rightLayout.setWidth("50%");
		// JustifyContentMode.END in a vertical layout pushes the field and caption toward the
		// bottom of the column.
		rightLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);

		// A new float field is created for each call, so each tax block binds its own
		// percentageId.
		IFFloatField taxInPercentage = new IFFloatField(percentageId, false);
		taxInPercentage.setWidth("100%");
		rightLayout.setHorizontalComponentAlignment(FlexComponent.Alignment.END, taxInPercentage);
		rightLayout.add(taxInPercentage);
		IFHtmlKeyText taxInPercentagePercentText = new IFHtmlKeyText(percentageTextKey);
		taxInPercentagePercentText.getStyle().set("font-size", "var(--lumo-font-size-s)");
		rightLayout.add(taxInPercentagePercentText);
		combinedLayout.add(rightLayout);

		return combinedLayout;
	}

	/**
	 * Builds a row whose widths 50% label, 10% currency, 20% value, 5% gap and 15% trailing part
	 * add to 100%; spacing is off, so no extra gaps push the row past full width.
	 */
	private HorizontalLayout getFieldRow(String modelId, String textKey) {
		HorizontalLayout layout = new HorizontalLayout();
		layout.setPadding(false);
		layout.setSpacing(false);
		layout.setWidth("100%");
		IFHtmlEntityLabel label = new IFHtmlEntityLabel(modelId);
		label.setWidth("50%");
		layout.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, label);
		layout.add(label);

		IFHtmlKeyText currency = new IFHtmlKeyText("currency");
		currency.setWidth("10%");
		layout.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, currency);
		layout.add(currency);

		// Label and value field both take modelId, so the label's text and the field's value come
		// from the same model entry.
		IFIntegerField valueField = new IFIntegerField(modelId, false);
		valueField.setWidth("20%");
		layout.add(valueField);

		Span spaceSmall = getSpace("5%");
		layout.add(spaceSmall);

		// On a null key a 15% spacer is added instead, so value fields in rows with and without
		// trailing text stay at the same horizontal position.
		if (textKey != null) {
			IFHtmlKeyText trailingText = new IFHtmlKeyText(textKey);
			trailingText.setWidth("15%");
			layout.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, trailingText);
			layout.add(trailingText);
		} else {
			layout.add(getSpace("15%"));
		}
		return layout;
	}

}
