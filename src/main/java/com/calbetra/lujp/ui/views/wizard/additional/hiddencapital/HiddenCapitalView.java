/*
 * Builds a Vaadin wizard page that shows a two-section table of numeric entity fields, with every
 * component created once in the constructor. createContent stacks, from top to bottom: a
 * required-fields label, a checkbox, a right-aligned currency label and a single-column
 * FormLayout. Each FormLayout entry is a horizontal row split into a growing label part and a
 * fixed-width right part. The right-hand columns line up with a header row because every row fills
 * the same slots at the same widths, and empty divs stand in for missing cells. The first section
 * lists assets with two value columns, a percentage text and a last column. The second section
 * lists previous-period and current-period values, plus one row of the form rate, average, days
 * and result. Apart from its static id and width constants, the class keeps no fields; every label
 * and field is built from a string id.
 */
package com.calbetra.lujp.ui.views.wizard.additional.hiddencapital;

import com.calbetra.component.checkbox.IFEntityCheckbox;
import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFFloatField;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasElement;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.Route;

/**
 * Registers the view as the navigation target "hiddenCapital", rendered inside MainLayout.
 */
@Route(value= "hiddenCapital", layout = MainLayout.class)
public class HiddenCapitalView extends SplitViewFrameWizard {

	private static final long serialVersionUID = -9014342558515593309L;

	/**
	 * Entity id of the label added first in createContent, above the checkbox.
	 */
	private static final String X_REQUIRED_ID = "X_REQUIRED_hiddenCapital";
	/**
	 * Text keys shown in the 5em percentage column of each row; they are only displayed and never
	 * take part in a calculation here, and each asset row picks one of them.
	 */
	private static final String KEY_100_PERCENT = "hiddenCapital.100percent";
	private static final String KEY_90_PERCENT = "hiddenCapital.90percent";
	private static final String KEY_85_PERCENT = "hiddenCapital.85percent";
	private static final String KEY_80_PERCENT = "hiddenCapital.80percent";
	private static final String KEY_70_PERCENT = "hiddenCapital.70percent";
	private static final String KEY_60_PERCENT = "hiddenCapital.60percent";
	private static final String KEY_50_PERCENT = "hiddenCapital.50percent";
	private static final String KEY_0_PERCENT = "hiddenCapital.0percent";
	/**
	 * Passed by every total and result row in getDetails, so those rows still show a text in the
	 * percentage column.
	 */
	private static final String KEY_NULL_PERCENT = "hiddenCapital.nopercent";
	/**
	 * Shown in the previous-period column of interest rows that have no previous-period field.
	 */
	private static final String KEY_MINUS = "generic.minus";
	/**
	 * These three keys supply the fixed texts placed between the fields of the allowed-interest
	 * row.
	 */
	private static final String KEY_PERCENTAGE = "interestOnHiddenCapital.percentage";
	private static final String KEY_FOR = "interestOnHiddenCapital.for";
	private static final String KEY_DAYS = "interestOnHiddenCapital.days";

	private static final String CHECK_BOX_ID = "hiddenCapitalInSeparateBalance";
	/**
	 * Ids come in triples per asset row: the G id fills the first value column and also labels the
	 * row, the V id fills the second value column, and the Z id fills the last column.
	 */
	private static final String G_LIQUID_ID = "F8201_FluessigG";
	private static final String V_LIQUID_ID = "F8201_FluessigV";
	private static final String Z_LIQUID_ID = "F8201_FluessigZ";
	private static final String G_DELIVERY_ID = "F8201_LieferungenG";
	private static final String V_DELIVERY_ID = "F8201_LieferungenV";
	private static final String Z_DELIVERY_ID = "F8201_LieferungenZ";
	private static final String G_REQUIREMENT_ID = "F8201_ForderungenG";
	private static final String V_REQUIREMENT_ID = "F8201_ForderungenV";
	private static final String Z_REQUIREMENT_ID = "F8201_ForderungenZ";
	private static final String G_INVENTORIES_ID = "F8201_VorraeteG";
	private static final String V_INVENTORIES_ID = "F8201_VorraeteV";
	private static final String Z_INVENTORIES_ID = "F8201_VorraeteZ";
	private static final String G_FLOATING_ASSETS_ID = "F8201_UmlaufsvermoegenG";
	private static final String V_FLOATING_ASSETS_ID = "F8201_UmlaufsvermoegenV";
	private static final String Z_FLOATING_ASSETS_ID = "F8201_UmlaufsvermoegenZ";
	private static final String G_OBLIGATION_CHF_ID = "F8201_ObligationenCHFG";
	private static final String V_OBLIGATION_CHF_ID = "F8201_ObligationenCHFV";
	private static final String Z_OBLIGATION_CHF_ID = "F8201_ObligationenCHFZ";
	private static final String G_OBLIGATION_FW_ID = "F8201_ObligationenFWG";
	private static final String V_OBLIGATION_FW_ID = "F8201_ObligationenFWV";
	private static final String Z_OBLIGATION_FW_ID = "F8201_ObligationenFWZ";
	private static final String G_OFFICIAL_QUOTATION_OF_SHARE_ID = "F8201_KotierteAktienG";
	private static final String V_OFFICIAL_QUOTATION_OF_SHARE_ID = "F8201_KotierteAktienV";
	private static final String Z_OFFICIAL_QUOTATION_OF_SHARE_ID = "F8201_KotierteAktienZ";
	private static final String G_OTHER_SHARE_ID = "F8201_UebrigeAktienG";
	private static final String V_OTHER_SHARE_ID = "F8201_UebrigeAktienV";
	private static final String Z_OTHER_SHARE_ID = "F8201_UebrigeAktienZ";
	private static final String G_PARTICIPATION_ID = "F8201_BeteiligungenG";
	private static final String V_PARTICIPATION_ID = "F8201_BeteiligungenV";
	private static final String Z_PARTICIPATION_ID = "F8201_BeteiligungenZ";
	private static final String G_LOAN_ID = "F8201_DarlehenG";
	private static final String V_LOAN_ID = "F8201_DarlehenV";
	private static final String Z_LOAN_ID = "F8201_DarlehenZ";
	private static final String G_OPERATION_EQUIPMENT_ID = "F8201_BetriebseinrichtungenG";
	private static final String V_OPERATION_EQUIPMENT_ID = "F8201_BetriebseinrichtungenV";
	private static final String Z_OPERATION_EQUIPMENT_ID = "F8201_BetriebseinrichtungenZ";
	private static final String G_BUSINESS_PROPERTY_ID = "F8201_GeschLiegenschatenG";
	private static final String V_BUSINESS_PROPERTY_ID = "F8201_GeschLiegenschatenV";
	private static final String Z_BUSINESS_PROPERTY_ID = "F8201_GeschLiegenschatenZ";
	private static final String G_PRIVATE_PROPERTY_ID = "F8201_PrivLiegenschatenG";
	private static final String V_PRIVATE_PROPERTY_ID = "F8201_PrivLiegenschatenV";
	private static final String Z_PRIVATE_PROPERTY_ID = "F8201_PrivLiegenschatenZ";
	private static final String G_OTHER_PROPERTY_ID = "F8201_UebrigeLiegenschaftenG";
	private static final String V_OTHER_PROPERTY_ID = "F8201_UebrigeLiegenschaftenV";
	private static final String Z_OTHER_PROPERTY_ID = "F8201_UebrigeLiegenschaftenZ";
	private static final String G_STARTUP_COST_ID = "F8201_GruendungskostenG";
	private static final String V_STARTUP_COST_ID = "F8201_GruendungskostenV";
	private static final String Z_STARTUP_COST_ID = "F8201_GruendungskostenZ";
	private static final String G_MATERIAL_ID = "F8201_ImmateriellG";
	private static final String V_MATERIAL_ID = "F8201_ImmateriellV";
	private static final String Z_MATERIAL_ID = "F8201_ImmateriellZ";
	/**
	 * This triple is split across two rows: G and V share one row, and Z sits alone in the last
	 * column of the next row.
	 */
	private static final String G_TOTAL_ACTIVE_ID = "F8201_TotalAkivenG";
	private static final String V_TOTAL_ACTIVE_ID = "F8201_TotalAkivenV";
	private static final String Z_TOTAL_ACTIVE_ID = "F8201_TotalAkivenZ";
	/**
	 * Each of these ids gets a single field, and the shape of its call in getDetails decides
	 * whether that field lands in the second value column or the last column.
	 */
	private static final String TOTAL_DEBT_ID = "F8201_TotalSchulden";
	private static final String DEBT_CAPITAL_ID = "F8201_Fremdkapital";
	private static final String HIDDEN_CAPITAL_ID = "F8201_VerdecktesEigenkapital";
	private static final String ID_BOOKVALUE = "F8201_Buchwert";
	private static final String ID_MARKETVALUE = "F8201_Verkehrswert";
	private static final String ID_HIDDEN_RESERVES = "F8201_StilleReserven";
	private static final String ID_FORWARD_CARRIED_LOSSES = "F8201_Verlustvortrag";
	private static final String ID_CORRECTION_FORWARD_CARRIED_LOSSES = "F8201_KorrVerlustvortrag";
	private static final String ID_TOTAL_HIDDEN_EQUITY = "F8201_TotalVerdecktesEigenkapital";
	
	/**
	 * Previous and current pairs for the interest section, shown in the previous-period and
	 * current-period columns respectively.
	 */
	private static final String PREVIOUS_DEBT_ID = "F8201_DaherlehensschuldenVor";
	private static final String CURRENT_DEBT_ID = "F8201_DaherlehensschuldenLaufend";
	private static final String PREVIOUS_OWN_CAPITAL_ID = "F8201_EigenkapitalVor";
	private static final String CURRENT_OWN_CAPITAL_ID = "F8201_EigenkapitalLaufend";
	private static final String PREVIOUS_BALANCE_ID = "F8201_SaldoVor";
	private static final String CURRENT_BALANCE_ID = "F8201_SaldoLaufend";
	private static final String AVERAGE_ID = "F8201_Durchschnitt";
	private static final String ENTERED_INTEREST_ID = "F8201_VerbuchteZinsen";
	private static final String INTEREST_ON_OWN_CAPITAL_ID = "F8201_ZinsenEigenkapital";

	/**
	 * Ids of the allowed-interest row; INTEREST_ON_COST_ID is used both for the row label and for
	 * the result field at its end.
	 */
	private static final String INTEREST_INPUT_ID = "F8201_ZinsbelastungEingabe";
	private static final String INTEREST_DAYS_ID = "F8201_ZinsbelastungTage";
	private static final String INTEREST_ON_COST_ID = "F8201_Zinsbelastung"; 
	
	/**
	 * Minimum and maximum width of the whole content layout; the right-hand columns need about
	 * 65em, so the minimum keeps room for the label part.
	 */
	private static final String WIDTH_SCREEN_MAX = "90em";
	private static final String WIDTH_SCREEN_MIN = "60em";
	/**
	 * The header cells and the value fields share the 15em width; the columns only line up because
	 * both values are equal, so changing one alone shifts the header away from the fields.
	 */
	private static final String WIDTH_FIELD = "15em";
	private static final String WIDTH_FIELD_HEADER = "15em";
	/**
	 * Used for the percentage header, the percentage texts, their placeholder and the days field,
	 * so these all take the same 5em slot.
	 */
	private static final String WIDTH_KEY_PERCENTAGE = "5em";
	
	/**
	 * Builds the complete component tree at construction and hands it to the frame; there is no
	 * later rebuild.
	 */
	public HiddenCapitalView() {
		setViewContent(createContent());
	}	

	/**
	 * Adds the parts in display order; the width bounds apply to the whole stack, including the
	 * form with its fixed-width columns.
	 */
	private final Component createContent() {
		FlexBoxLayout layout = createNoTableContentLayout();
		layout.setMinWidth(WIDTH_SCREEN_MIN);
		layout.setMaxWidth(WIDTH_SCREEN_MAX);
		layout.add(new IFHtmlEntityLabel(X_REQUIRED_ID));
		layout.add(new IFEntityCheckbox(CHECK_BOX_ID));
		layout.add(createCurrencyPanel());
		layout.add(getDetails());
		return layout;
	}
	
	/**
	 * A single entity label pushed to the right edge by JustifyContentMode END, placed above the
	 * value columns.
	 */
	private HorizontalLayout createCurrencyPanel() {
		HorizontalLayout horizontalLayout = new HorizontalLayout();
		horizontalLayout.setWidthFull();
		horizontalLayout.setMargin(false);
		horizontalLayout.setPadding(false);
		horizontalLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
		horizontalLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		IFEntityLabel currencyLabel = new IFEntityLabel("F0152_101");
		horizontalLayout.add(currencyLabel);
		return horizontalLayout;
	}
	
	/**
	 * Adds the asset header, the asset rows, a spacer and then the interest section; the order of
	 * the add calls is the display order.
	 */
	private FormLayout getDetails() {
		FormLayout layout = new FormLayout();
        layout.setClassName("contain-vertical-scrollbar");
        // One column starting from 0em means each row takes the full width at every screen size,
        // so column alignment comes from the row layouts and not from FormLayout.
        layout.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 1));
        layout.add(getHeaderLayout());
        // Standard asset row: label from G, then fields for G and V, the percentage text, and the
        // Z field in the last column.
        layout.add(createRowLayout(G_LIQUID_ID, KEY_100_PERCENT, Z_LIQUID_ID, G_LIQUID_ID, V_LIQUID_ID));
        layout.add(createRowLayout(G_DELIVERY_ID, KEY_85_PERCENT, Z_DELIVERY_ID, G_DELIVERY_ID, V_DELIVERY_ID));
        layout.add(createRowLayout(G_REQUIREMENT_ID, KEY_85_PERCENT, Z_REQUIREMENT_ID, G_REQUIREMENT_ID, V_REQUIREMENT_ID));
        layout.add(createRowLayout(G_INVENTORIES_ID, KEY_85_PERCENT, Z_INVENTORIES_ID, G_INVENTORIES_ID, V_INVENTORIES_ID));
        layout.add(createRowLayout(G_FLOATING_ASSETS_ID, KEY_85_PERCENT, Z_FLOATING_ASSETS_ID, G_FLOATING_ASSETS_ID, V_FLOATING_ASSETS_ID));
        layout.add(createRowLayout(G_OBLIGATION_CHF_ID, KEY_90_PERCENT, Z_OBLIGATION_CHF_ID, G_OBLIGATION_CHF_ID, V_OBLIGATION_CHF_ID));
        layout.add(createRowLayout(G_OBLIGATION_FW_ID, KEY_80_PERCENT, Z_OBLIGATION_FW_ID, G_OBLIGATION_FW_ID, V_OBLIGATION_FW_ID));
        layout.add(createRowLayout(G_OFFICIAL_QUOTATION_OF_SHARE_ID, KEY_60_PERCENT, Z_OFFICIAL_QUOTATION_OF_SHARE_ID, G_OFFICIAL_QUOTATION_OF_SHARE_ID, V_OFFICIAL_QUOTATION_OF_SHARE_ID));
        layout.add(createRowLayout(G_OTHER_SHARE_ID, KEY_50_PERCENT, Z_OTHER_SHARE_ID, G_OTHER_SHARE_ID, V_OTHER_SHARE_ID));
        layout.add(createRowLayout(G_PARTICIPATION_ID, KEY_70_PERCENT, Z_PARTICIPATION_ID, G_PARTICIPATION_ID, V_PARTICIPATION_ID));
        layout.add(createRowLayout(G_LOAN_ID, KEY_85_PERCENT, Z_LOAN_ID, G_LOAN_ID, V_LOAN_ID));
        layout.add(createRowLayout(G_OPERATION_EQUIPMENT_ID, KEY_50_PERCENT, Z_OPERATION_EQUIPMENT_ID, G_OPERATION_EQUIPMENT_ID, V_OPERATION_EQUIPMENT_ID));
        layout.add(createRowLayout(G_BUSINESS_PROPERTY_ID, KEY_70_PERCENT, Z_BUSINESS_PROPERTY_ID, G_BUSINESS_PROPERTY_ID, V_BUSINESS_PROPERTY_ID));
        layout.add(createRowLayout(G_PRIVATE_PROPERTY_ID, KEY_70_PERCENT, Z_PRIVATE_PROPERTY_ID, G_PRIVATE_PROPERTY_ID, V_PRIVATE_PROPERTY_ID));
        layout.add(createRowLayout(G_OTHER_PROPERTY_ID, KEY_80_PERCENT, Z_OTHER_PROPERTY_ID, G_OTHER_PROPERTY_ID, V_OTHER_PROPERTY_ID));
        layout.add(createRowLayout(G_STARTUP_COST_ID, KEY_0_PERCENT, Z_STARTUP_COST_ID, G_STARTUP_COST_ID, V_STARTUP_COST_ID));
        layout.add(createRowLayout(G_MATERIAL_ID, KEY_70_PERCENT, Z_MATERIAL_ID, G_MATERIAL_ID, V_MATERIAL_ID));
        // Passing null as lastColumnId puts G and V in the value columns and a 17em spacer in the
        // last column.
        layout.add(createRowLayout(G_TOTAL_ACTIVE_ID, KEY_NULL_PERCENT, null, G_TOTAL_ACTIVE_ID, V_TOTAL_ACTIVE_ID));
        // With no varargs, two placeholders fill both value columns, so the only field lands in
        // the last column, directly below the Z fields of the rows above.
        layout.add(createRowLayout(Z_TOTAL_ACTIVE_ID, KEY_NULL_PERCENT, Z_TOTAL_ACTIVE_ID));
        layout.add(createRowLayout(TOTAL_DEBT_ID, KEY_NULL_PERCENT, TOTAL_DEBT_ID));
        // With one vararg, one placeholder fills the first value column, the field lands in the
        // second, and a 17em spacer takes the last column.
        layout.add(createRowLayout(DEBT_CAPITAL_ID, KEY_NULL_PERCENT, null, DEBT_CAPITAL_ID));
        layout.add(createRowLayout(HIDDEN_CAPITAL_ID, KEY_NULL_PERCENT, HIDDEN_CAPITAL_ID));
        layout.add(createRowLayout(ID_BOOKVALUE, KEY_NULL_PERCENT, null, ID_BOOKVALUE));
        layout.add(createRowLayout(ID_MARKETVALUE, KEY_NULL_PERCENT, null, ID_MARKETVALUE));
        layout.add(createRowLayout(ID_HIDDEN_RESERVES, KEY_NULL_PERCENT, null, ID_HIDDEN_RESERVES));
        layout.add(createRowLayout(ID_FORWARD_CARRIED_LOSSES, KEY_NULL_PERCENT, null, ID_FORWARD_CARRIED_LOSSES));
        // Same shape as the Z total row: the field appears only in the last column.
        layout.add(createRowLayout(ID_CORRECTION_FORWARD_CARRIED_LOSSES, KEY_NULL_PERCENT, ID_CORRECTION_FORWARD_CARRIED_LOSSES));
        layout.add(createRowLayout(ID_TOTAL_HIDDEN_EQUITY, KEY_NULL_PERCENT, ID_TOTAL_HIDDEN_EQUITY));
        // A 30px empty block separating the asset section from the interest section.
        layout.add(createPlaceHolderContentHeight());
        layout.add(getInterestOnHiddenCapitalHeaderLayout());
        layout.add(createInterestOnHiddenCapitalRowLayout(PREVIOUS_DEBT_ID, CURRENT_DEBT_ID));
        layout.add(createInterestOnHiddenCapitalRowLayout(PREVIOUS_OWN_CAPITAL_ID, CURRENT_OWN_CAPITAL_ID));
        layout.add(createInterestOnHiddenCapitalRowLayout(PREVIOUS_BALANCE_ID, CURRENT_BALANCE_ID));
        // A null previous id shows the minus text in the previous-period column, and the label is
        // taken from AVERAGE_ID.
        layout.add(createInterestOnHiddenCapitalRowLayout(null, AVERAGE_ID));
        // Inserted between the average row and the entered-interest row; this row has its own
        // column layout and does not follow the two-column header.
        layout.add(getAllowedInterestCharge());
        layout.add(createInterestOnHiddenCapitalRowLayout(null, ENTERED_INTEREST_ID));
        layout.add(createInterestOnHiddenCapitalRowLayout(null, INTEREST_ON_OWN_CAPITAL_ID));
        return layout;
	}
	
	/**
	 * The column headers over the asset rows; each header width matches the cell placed below it
	 * by createRowLayout: 15em, 15em, 5em, 15em.
	 */
	private HorizontalLayout getHeaderLayout() {
		HorizontalLayout orderlyLayout = new HorizontalLayout();
		orderlyLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		orderlyLayout.setSizeFull();
		orderlyLayout.setMargin(false);
		orderlyLayout.setPadding(false);
		HorizontalLayout leftLayout = new HorizontalLayout();
		leftLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		leftLayout.setSizeFull();
		leftLayout.setMargin(false);
		leftLayout.setPadding(false);
		HorizontalLayout rightLayout = new HorizontalLayout();
		rightLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		rightLayout.setMargin(false);
		rightLayout.setPadding(false);
		
		IFHtmlKeyText assetsHeader = new IFHtmlKeyText("hiddenCapital.active");
		assetsHeader.setSizeFull();
		leftLayout.add(assetsHeader);
		
		IFHtmlKeyText taxValueHeader = new IFHtmlKeyText("hiddenCapital.taxOnEarning");
		taxValueHeader.setWidth(WIDTH_FIELD_HEADER);
		rightLayout.add(taxValueHeader);
		
		IFHtmlKeyText marketValueHeader = new IFHtmlKeyText("hiddenCapital.trafficLoad");
		marketValueHeader.setWidth(WIDTH_FIELD_HEADER);
		rightLayout.add(marketValueHeader);
		
		IFHtmlKeyText maximumRateHeader = new IFHtmlKeyText("hiddenCapital.percentage");
		maximumRateHeader.setWidth(WIDTH_KEY_PERCENTAGE);
		rightLayout.add(maximumRateHeader);
		
		IFHtmlKeyText permittedDebtHeader = new IFHtmlKeyText("hiddenCapital.debt");
		permittedDebtHeader.setWidth(WIDTH_FIELD_HEADER);
		rightLayout.add(permittedDebtHeader);
		
		orderlyLayout.add(leftLayout, rightLayout);
		// The left part grows and the right part does not, so the fixed-width right columns sit
		// flush against the right edge in every row and line up vertically.
		orderlyLayout.setFlexGrow(1.0, leftLayout);
		orderlyLayout.setFlexGrow(0.0, rightLayout);
		return orderlyLayout;
	}
	
	/**
	 * Builds one grid row. The right side is filled in this order: padding placeholders, the
	 * varargs fields, then the percentage key or a 5em spacer, then the field named by
	 * lastColumnId or a 17em spacer. The padding only covers zero or one varargs id. Three or more ids push the later
	 * columns out of line with the header.
	 */
	private HorizontalLayout createRowLayout(String labelId, String percentageKey, String lastColumnId, String... valueIds) {
		HorizontalLayout orderlyLayout = new HorizontalLayout();
		orderlyLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		orderlyLayout.setSizeFull();
		orderlyLayout.setMargin(false);
		orderlyLayout.setPadding(false);
		HorizontalLayout leftLayout = new HorizontalLayout();
		leftLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		leftLayout.setSizeFull();
		leftLayout.setMargin(false);
		leftLayout.setPadding(false);
		HorizontalLayout rightLayout = new HorizontalLayout();
		rightLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		rightLayout.setMargin(false);
		rightLayout.setPadding(false);

		// The label is looked up by labelId, which many callers set to one of the value ids.
		final IFHtmlEntityLabel label = new IFHtmlEntityLabel(labelId);
		label.setSizeFull();
		leftLayout.add(label);
		
		// Pad with placeholders so that rows with fewer than two value fields stay aligned to the right
		if (valueIds.length == 0) {
			rightLayout.add(createPlaceHolderField(WIDTH_FIELD));
			rightLayout.add(createPlaceHolderField(WIDTH_FIELD));
		}
		
		// Example: for createRowLayout(DEBT_CAPITAL_ID, KEY_NULL_PERCENT, null, DEBT_CAPITAL_ID)
		// this placeholder takes the first value column, so the one field appears under the second
		// header.
		if (valueIds.length == 1) {
			rightLayout.add(createPlaceHolderField(WIDTH_FIELD));
		}
		
		// Fields are added in argument order, which is why callers pass G before V.
		for (String valueId : valueIds) {
			IFIntegerField intField = new IFIntegerField(valueId, false);
			intField.setWidth(WIDTH_FIELD);
			rightLayout.add(intField);
		}	
		
		// If the key is null, a 5em spacer takes its place so that the last column keeps its
		// position.
		if (percentageKey != null) {
			IFHtmlKeyText percentageText = new IFHtmlKeyText(percentageKey);
			percentageText.setWidth(WIDTH_KEY_PERCENTAGE);
			rightLayout.add(percentageText);
		} else {
			rightLayout.add(createPlaceHolderField(WIDTH_KEY_PERCENTAGE));			
		}
		
		// If lastColumnId is null, a spacer still holds the last slot, which keeps the right part
		// the same width as in the other rows.
		if (lastColumnId != null) {
			IFIntegerField lastColumnField = new IFIntegerField(lastColumnId, false);
			lastColumnField.setWidth(WIDTH_FIELD);
			rightLayout.add(lastColumnField);
		} else {
			rightLayout.add(createPlaceHolderField("17em"));	
		}
		
		orderlyLayout.add(leftLayout, rightLayout);
		// Same growth split as the header row; without it the right parts of different rows would
		// start at different positions.
		orderlyLayout.setFlexGrow(1.0, leftLayout);
		orderlyLayout.setFlexGrow(0.0, rightLayout);
		return orderlyLayout;
		
	}
	
	/**
	 * The header of the interest section has only two 15em columns, for the previous and the
	 * current tax period.
	 */
	private HorizontalLayout getInterestOnHiddenCapitalHeaderLayout() {
		HorizontalLayout orderlyLayout = new HorizontalLayout();
		orderlyLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		orderlyLayout.setSizeFull();
		orderlyLayout.setMargin(false);
		orderlyLayout.setPadding(false);
		HorizontalLayout leftLayout = new HorizontalLayout();
		leftLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		leftLayout.setSizeFull();
		leftLayout.setMargin(false);
		leftLayout.setPadding(false);
		HorizontalLayout rightLayout = new HorizontalLayout();
		rightLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		rightLayout.setMargin(false);
		rightLayout.setPadding(false);
		
		IFHtmlKeyText interestHeader = new IFHtmlKeyText("interestOnHiddenCapital.label");
		interestHeader.setSizeFull();
		leftLayout.add(interestHeader);
		
		IFHtmlKeyText previousPeriodHeader = new IFHtmlKeyText("interestOnHiddenCapital.prevTaxPeriod");
		previousPeriodHeader.setWidth(WIDTH_FIELD_HEADER);
		rightLayout.add(previousPeriodHeader);
		
		IFHtmlKeyText taxPeriodHeader = new IFHtmlKeyText("interestOnHiddenCapital.taxPeriod");
		taxPeriodHeader.setWidth(WIDTH_FIELD_HEADER);
		rightLayout.add(taxPeriodHeader);
		
		orderlyLayout.add(leftLayout, rightLayout);
		
		orderlyLayout.setFlexGrow(1.0, leftLayout);
		orderlyLayout.setFlexGrow(0.0, rightLayout);
		return orderlyLayout;
	}
	
	/**
	 * currentBalanceId must be non-null: it is always turned into a field, and when
	 * previousBalanceId is null it also supplies the row label.
	 */
	private HorizontalLayout createInterestOnHiddenCapitalRowLayout( String previousBalanceId, String currentBalanceId) {
		HorizontalLayout orderlyLayout = new HorizontalLayout();
		orderlyLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		orderlyLayout.setSizeFull();
		orderlyLayout.setMargin(false);
		orderlyLayout.setPadding(false);
		HorizontalLayout leftLayout = new HorizontalLayout();
		leftLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		leftLayout.setSizeFull();
		leftLayout.setMargin(false);
		leftLayout.setPadding(false);
		HorizontalLayout rightLayout = new HorizontalLayout();
		rightLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		rightLayout.setMargin(false);
		rightLayout.setPadding(false);

		// The label follows the previous-period id when there is one; otherwise it follows the
		// current-period id.
		IFHtmlEntityLabel label = new IFHtmlEntityLabel(previousBalanceId != null ? previousBalanceId : currentBalanceId);
		label.setSizeFull();
		leftLayout.add(label);
		
		if (previousBalanceId != null) {
			IFIntegerField previousBalance = new IFIntegerField(previousBalanceId, false);
			previousBalance.setWidth(WIDTH_FIELD);
			rightLayout.add(previousBalance);
		} else {
			// The minus text gets no explicit width, unlike the 15em field it replaces in other
			// rows.
			IFHtmlKeyText previousBalance = new IFHtmlKeyText(KEY_MINUS);
			rightLayout.add(previousBalance);
		}

		
		// The current-period field always takes the last slot, under the taxPeriod header.
		IFIntegerField currentBalanceField = new IFIntegerField(currentBalanceId, false);
		currentBalanceField.setWidth(WIDTH_FIELD);
		rightLayout.add(currentBalanceField);
		
		orderlyLayout.add(leftLayout, rightLayout);
		orderlyLayout.setFlexGrow(1.0, leftLayout);
		orderlyLayout.setFlexGrow(0.0, rightLayout);
		return orderlyLayout;
		
	}
	
	/**
	 * Lays out one row as rate field, percentage text, average field, "for" text, days field,
	 * "days" text and result field; the texts between the fields make the row read as a formula.
	 */
	private HorizontalLayout getAllowedInterestCharge() {
		HorizontalLayout orderlyLayout = new HorizontalLayout();
		orderlyLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		orderlyLayout.setSizeFull();
		orderlyLayout.setMargin(false);
		orderlyLayout.setPadding(false);
		HorizontalLayout leftLayout = new HorizontalLayout();
		leftLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		leftLayout.setSizeFull();
		leftLayout.setMargin(false);
		leftLayout.setPadding(false);
		HorizontalLayout rightLayout = new HorizontalLayout();
		rightLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		rightLayout.setMargin(false);
		rightLayout.setPadding(false);

		final IFHtmlEntityLabel label = new IFHtmlEntityLabel(INTEREST_ON_COST_ID);
		label.setWidthFull();
		leftLayout.add(label);
		
		// The only decimal input in the view; every other value field is an IFIntegerField.
		IFFloatField interestCharge = new IFFloatField(INTEREST_INPUT_ID, false);
		interestCharge.setWidth(WIDTH_FIELD);
		rightLayout.add(interestCharge);
		
		IFHtmlKeyText interestRatePercentage = new IFHtmlKeyText(KEY_PERCENTAGE);
		rightLayout.add(interestRatePercentage);
		
		// AVERAGE_ID is also bound to a field in the row above, so two fields on the page carry
		// the same id.
		IFIntegerField averageBalance = new IFIntegerField(AVERAGE_ID, false);
		averageBalance.setWidth(WIDTH_FIELD);
		rightLayout.add(averageBalance);
		
		IFHtmlKeyText forDays = new IFHtmlKeyText(KEY_FOR);
		rightLayout.add(forDays);
		
		// The days field uses the narrow 5em width instead of the 15em value width.
		IFIntegerField days = new IFIntegerField(INTEREST_DAYS_ID, false);
		days.setWidth(WIDTH_KEY_PERCENTAGE);
		rightLayout.add(days);
		
		IFHtmlKeyText daysText = new IFHtmlKeyText(KEY_DAYS);
		rightLayout.add(daysText);
		
		// Carries the same id as this row's label at the start.
		IFIntegerField totalInterest = new IFIntegerField(INTEREST_ON_COST_ID, false);
		totalInterest.setWidth(WIDTH_FIELD);
		rightLayout.add(totalInterest);
		
		orderlyLayout.add(leftLayout, rightLayout);
		orderlyLayout.setFlexGrow(1.0, leftLayout);
		orderlyLayout.setFlexGrow(0.0, rightLayout);
		return orderlyLayout;
		
	}
	
	/**
	 * Static because it uses no instance state; the padding and font size are the same as in
	 * createPlaceHolderField, and only the fixed 30px height differs.
	 */
	protected static Div createPlaceHolderContentHeight() {
		Div ret = new Div();
		ret.setHeight("30px");
		ret.getStyle().set("padding-top", "2px");
		ret.getStyle().set("padding-bottom", "5px");
		ret.getStyle().set("font-size", "14px");
		return ret;
	}
	
	/**
	 * An empty div that only takes up a column slot of the given width in a row; the asset rows
	 * use it as padding so that later cells stay under their headers.
	 */
	protected Div createPlaceHolderField(final String width) {
		Div ret = new Div();
		ret.setWidth(width);
		ret.getStyle().set("padding-top", "2px");
		ret.getStyle().set("padding-bottom", "5px");
		ret.getStyle().set("font-size", "14px");
		return ret;
	}
	
}
