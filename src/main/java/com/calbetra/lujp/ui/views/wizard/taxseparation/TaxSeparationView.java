/*
 * Routes the tax separation wizard step and builds its page: a required-fields text, a
 * right-aligned currency label, and a row with a fixed-width panel of labels and fields. Beside
 * the panel sits an IFContextColumnView that is given TaxSeparationContextContent as its content
 * class. The constructor builds the whole page once through createContent. getTableLayout lists
 * the panel rows, and the short wrappers fill in the shared widths before delegating to the full
 * row builders. Most panel rows pair a total field with a second field. The row order must stay in
 * step with TaxSeparationContextContent.getContent.
 */
package com.calbetra.lujp.ui.views.wizard.taxseparation;

import com.calbetra.component.context.IFContextColumnView;
import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.tabs.IFEntityTab;
import com.calbetra.component.textfield.IFFloatField;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.Route;

@Route(value = "taxSeparation", layout = MainLayout.class)
public class TaxSeparationView extends SplitViewFrameWizard {
	private static final long serialVersionUID = -8041001413749529201L;

	/**
	 * Widths shared by all panel rows. Titles and labels use WIDTH_TITLE, the title slot of the
	 * first rows uses WIDTH_KEY, and number and text fields use WIDTH_SHORT_FIELD. The wide text
	 * field of the three-field rows uses WIDTH_LONG_FIELD, and PANEL_WIDTH fixes the whole panel.
	 */
	private static final String WIDTH_TITLE = "17em";
	private static final String WIDTH_KEY = "11em";
	private static final String WIDTH_SHORT_FIELD = "12em";
	private static final String WIDTH_LONG_FIELD = "19.5em";
	private static final String PANEL_WIDTH = "39em";

	private static final String KEY_CAPITAL = "taxSeparation.title.capital";
	private static final String KEY_PROFIT = "taxSeparation.title.profit";
	private static final String KEY_TOTAL = "taxSeparation.title.total";

	/**
	 * TABLE_ID is both the context column's id and the value written to the checkoverflowelementid
	 * attribute in onAttach, so the two always match.
	 */
	private static final String X_REQUIRED_ID = "X_REQUIRED_TAXSEPARATION";
	private static final String TABLE_ID = "branches";

	/**
	 * This initial layout is replaced by createCurrencyPanel while the constructor runs.
	 */
	private HorizontalLayout currencyLayout = new HorizontalLayout();
	private VerticalLayout topPanelLayout;
	private IFContextColumnView contextColumn = null;

	public TaxSeparationView() {
		setViewContent(createContent());
	}

	private final Component createContent() {
		final FlexBoxLayout layout = createTableContentLayout();
		// The layout sizes itself to its content instead of filling the frame.
		layout.setSizeUndefined();

		// Children stack in this order: required-fields text, currency panel, then the panel and
		// column row.
		layout.add(new IFHtmlKeyText(X_REQUIRED_ID));
		layout.add(createCurrencyPanel());
		layout.add(getTableLayout());

		return layout;
	}

	private HorizontalLayout createCurrencyPanel() {
		currencyLayout = new HorizontalLayout();

		// Takes 90% of the width and pushes its content to the right end, so the currency label
		// sits over the right part of the page.
		currencyLayout.setWidth("90%");
		currencyLayout.setMargin(false);
		currencyLayout.setPadding(false);
		currencyLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
		currencyLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);

		final IFEntityLabel label = new IFEntityLabel("F0152_101");

		currencyLayout.add(label);

		return currencyLayout;
	}

	private Component getTableLayout() {
		// No spacing or padding, so every row's height comes only from the row itself, matching
		// the gap-free stack in TaxSeparationContextContent.
		topPanelLayout = new VerticalLayout();
		topPanelLayout.setSpacing(false);
		topPanelLayout.setPadding(false);
		topPanelLayout.setWidth(PANEL_WIDTH);

		// The first two rows hold a label, a title or blank, and a text field. The city row passes
		// no title, so createTitleWithFieldLayout puts an 11em spacer where the canton row shows
		// the total title. That keeps both text fields in the same column.
		topPanelLayout.add(getTitleWithFieldLayout("branchCanton", KEY_TOTAL, "X_HAUPTSITZKANTONBC"));
		topPanelLayout.add(getTitleWithFieldLayout("branchCity", null, "X_HAUPTSITZORT2"));
		topPanelLayout.add(createHeaderLayout(KEY_CAPITAL));
		topPanelLayout.add(createHeaderLayout("taxSeparation.subtitle.balance"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_GRUNDTOT", "F8001_GRUNDSP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_MAMOAUTOT", "F8001_MAMOAUSP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_WARENTOT", "F8001_WARENSP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_UEBRIGTOT", "F8001_UEBRIGSP1"));
		// In the three-field rows, a 19.5em text field takes the place of the label, followed by
		// two integer fields.
		topPanelLayout.add(create3FieldRow("F8001_FIKAAUS1", "F8001_WKAAUSTOT1", "F8001_WKAAUS1SP1"));
		topPanelLayout.add(create3FieldRow("F8001_FIKAAUS2", "F8001_WKAAUSTOT2", "F8001_WKAAUS2SP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_TOTALAKTIVA", "F8001_TOTALAKTIVASP1"));
		// Same label-plus-two-fields shape as the rows above, but with float fields.
		topPanelLayout.add(createEntityLabel2FloatFieldRow("F8001_TOTALAKTIVAPERC", "F8001_TOTALAKTIVAPERCSP1"));
		topPanelLayout.add(createHeaderLayout(KEY_PROFIT));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_GEHLOHNTOT", "F8001_GEHLOHNSP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_MIETZINSAWTOT", "F8001_MIETZINSAWSP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_UMSATZTOT", "F8001_UMSATZSP1"));
		topPanelLayout.add(createEntityLabel2FloatFieldRow("F8001_UMSATZTOTPERC", "F8001_UMSATZPERCSP1"));

		topPanelLayout.add(createHeaderLayout("taxSeparation.subtitle.rentalIncome"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_VerkaufsgewinnTot", "F8001_Verkaufsgewinn1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_MIETERTRAGTOT", "F8001_MIETERTRAGSP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_LIEGENSCHTOT", "F8001_LIEGENSCHSP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_GVLIEGENSCHTOT", "F8001_GVLIEGENSCHSP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_ABLIEGENSCHTOT", "F8001_ABLIEGENSCHSP1"));
		topPanelLayout.add(createEntityLabel2FieldRow("F8001_DIRSTTOT", "F8001_DIRSTSP1"));
		// The closing total row has one field only, which is why the column ends with a plain gap.
		topPanelLayout.add(createEntityLabelTotalFieldRow("F8001_PASSIVZINSTOT"));

		final HorizontalLayout tableLayout = new HorizontalLayout();
		// The panel keeps its fixed width, and the context column takes the rest of the row and
		// scrolls sideways on its own.
		tableLayout.setSizeFull();
		// Top alignment keeps the first panel row and the first column entry on the same line.
		tableLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.START);
		tableLayout.add(topPanelLayout);

		// Added after the panel, so the context column sits to its right.
		addTable(tableLayout);

		return tableLayout;
	}

	private HorizontalLayout getTitleWithFieldLayout(final String labelId, final String titleId, final String fieldId) {
		// Passing null as the spacer keeps the layout's own spacing between parts.
		return createTitleWithFieldLayout(labelId, WIDTH_TITLE, titleId, WIDTH_KEY, fieldId, WIDTH_SHORT_FIELD, null);
	}

	private HorizontalLayout create3FieldRow(final String textId, final String integerId, final String integerId2) {
		return create3FieldRow(textId, integerId, integerId2, WIDTH_LONG_FIELD, WIDTH_SHORT_FIELD, null);
	}

	private HorizontalLayout createEntityLabel2FieldRow(final String labelId, final String integerId) {
		return createEntityLabel2FieldRow(labelId, integerId, WIDTH_TITLE, WIDTH_SHORT_FIELD, null);
	}

	private HorizontalLayout createEntityLabel2FloatFieldRow(final String floatId, final String floatId2) {
		return createEntityLabel2FloatFieldRow(floatId, floatId2, WIDTH_TITLE, WIDTH_SHORT_FIELD, null);
	}

	private HorizontalLayout createEntityLabelTotalFieldRow(final String labelId) {
		// One field instead of two. The 18em spacer takes the place where the two-field rows carry
		// their second field.
		final HorizontalLayout totalFieldRow = createEntityLabelFieldRowWithoutNr("F8001_PASSIVZINSTOT", WIDTH_TITLE,
				WIDTH_SHORT_FIELD);
		totalFieldRow.add(createSpacer("18em"));
		return totalFieldRow;
	}

	private final void addTable(final HorizontalLayout tableLayout) {
		// The content class given here is TaxSeparationContextContent, whose entry order mirrors
		// the panel rows built in getTableLayout.
		contextColumn = new IFContextColumnView(TABLE_ID, TaxSeparationContextContent.class, false);
		// As high as its rows, so that only the page scrolls vertically and the columns stay beside
		// their labels.
		contextColumn.setWidthFull();
		contextColumn.getStyle().set("overflow", "auto");
		// The column's action components are hidden, so only its content shows beside the panel.
		contextColumn.getActionComponentsLayout().setVisible(false);
		tableLayout.add(contextColumn);
	}

	@Override
	protected void onAttach(final AttachEvent attachEvent) {
		// The superclass handles the attach first. The id and attribute are then set again on
		// every attach, and the attribute carries TABLE_ID, the id of the column created in
		// addTable.
		super.onAttach(attachEvent);

		setId("checkOverflowElement");
		getElement().setAttribute("checkoverflowelementid", TABLE_ID);
	}

	private final HorizontalLayout createHeaderLayout(final String header) {
		final HorizontalLayout layout = new HorizontalLayout();
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		// The title gets flex grow 1, so it takes the full width of the header row.
		layout.setSizeFull();

		final IFHtmlKeyText title = new IFHtmlKeyText(header);

		layout.add(title);
		layout.setFlexGrow(1, title);

		return layout;
	}

	private final HorizontalLayout createTitleWithFieldLayout(final String labelId,
	                                                          final String labelWidth,
	                                                          final String htmlKey,
	                                                          final String htmlKeyWidth,
	                                                          final String fieldId,
	                                                          final String fieldWidth,
	                                                          final String spacer) {
		final HorizontalLayout layout = new HorizontalLayout();
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		layout.setSizeFull();
		// Gaps work one way or the other. With spacer null, the layout's own spacing separates the
		// parts and addSpacer adds nothing. With a width given, spacing is off and spans of that
		// width go between the parts. Every shown caller passes null.
		layout.setSpacing(spacer == null);

		final IFHtmlEntityLabel label = new IFHtmlEntityLabel(labelId);
		label.setWidth(labelWidth);
		layout.add(label);

		addSpacer(spacer, layout);

		// A missing title still takes htmlKeyWidth as an empty spacer, so the text field lands at
		// the same offset as in rows that show a title.
		if (htmlKey != null) {
			final IFHtmlKeyText htmlTitle = new IFHtmlKeyText(htmlKey);
			htmlTitle.setWidth(htmlKeyWidth);
			layout.add(htmlTitle);
		} else {
			layout.add(createSpacer(htmlKeyWidth));
		}

		addSpacer(spacer, layout);

		final IFTextField textField = new IFTextField(fieldId, false);
		textField.setWidth(fieldWidth);
		layout.add(textField);

		// The label absorbs any extra row width while the other parts keep their fixed widths.
		layout.setFlexGrow(1, label);

		return layout;
	}

	private final HorizontalLayout create3FieldRow(final String textId,
	                                               final String integerId,
	                                               final String integerId2,
	                                               final String textWidth,
	                                               final String integerWidth,
	                                               final String spacer) {
		final HorizontalLayout layout = new HorizontalLayout();
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		layout.setSizeFull();
		layout.setSpacing(spacer == null);

		final IFTextField textField = new IFTextField(textId);
		textField.setWidth(textWidth);
		layout.add(textField);

		addSpacer(spacer, layout);

		final IFIntegerField integerField = new IFIntegerField(integerId, false);
		integerField.setWidth(integerWidth);
		layout.add(integerField);

		addSpacer(spacer, layout);

		final IFIntegerField integerField2 = new IFIntegerField(integerId2, false);
		integerField2.setWidth(integerWidth);
		layout.add(integerField2);

		// Here the leading text field is the part that grows, since this row has no label.
		layout.setFlexGrow(1, textField);

		return layout;
	}

	private final HorizontalLayout createEntityLabel2FieldRow(final String labelId,
	                                                          final String integerId,
	                                                          final String labelWidth,
	                                                          final String integerWidth,
	                                                          final String spacer) {
		final HorizontalLayout layout = new HorizontalLayout();
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		layout.setSizeFull();
		layout.setSpacing(spacer == null);

		final IFHtmlEntityLabel label = new IFHtmlEntityLabel(labelId);
		label.setWidth(labelWidth);
		layout.add(label);

		addSpacer(spacer, layout);

		// Same id as the label above.
		final IFIntegerField integerField = new IFIntegerField(labelId, false);
		integerField.setWidth(integerWidth);
		layout.add(integerField);

		addSpacer(spacer, layout);

		// The second field carries the row's own id, for example F8001_GRUNDSP1 in the
		// F8001_GRUNDTOT row.
		final IFIntegerField integerField2 = new IFIntegerField(integerId, false);
		integerField2.setWidth(integerWidth);
		layout.add(integerField2);

		layout.setFlexGrow(1, label);

		return layout;
	}

	private final HorizontalLayout createEntityLabel2FloatFieldRow(final String floatId,
	                                                               final String floatId2,
	                                                               final String labelWidth,
	                                                               final String fieldWidth,
	                                                               final String spacer) {
		final HorizontalLayout layout = new HorizontalLayout();
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		layout.setSizeFull();
		layout.setSpacing(spacer == null);

		final IFHtmlEntityLabel label = new IFHtmlEntityLabel(floatId);
		label.setWidth(labelWidth);
		layout.add(label);

		addSpacer(spacer, layout);

		// The first float field reuses the label's id, as in the integer rows, and the second
		// takes floatId2.
		final IFFloatField floatField = new IFFloatField(floatId, false);
		floatField.setWidth(fieldWidth);
		layout.add(floatField);

		addSpacer(spacer, layout);

		final IFFloatField floatField2 = new IFFloatField(floatId2, false);
		floatField2.setWidth(fieldWidth);
		layout.add(floatField2);

		layout.setFlexGrow(1, label);

		return layout;
	}

	private final HorizontalLayout createEntityLabelFieldRowWithoutNr(final String labelId,
	                                                                  final String labelWidth,
	                                                                  final String integerWidth) {
		// No key number is added, and spacer null keeps the layout's own spacing.
		return createEntityLabelFieldRow(false, labelId, labelWidth, integerWidth, null);
	}

	private final HorizontalLayout createEntityLabelFieldRow(final boolean withKeyNr,
	                                                         final String labelId,
	                                                         final String labelWidth,
	                                                         final String integerWidth,
	                                                         final String spacer) {
		// Flex grow on the label is the default for this shorter overload.
		return createEntityLabelFieldRow(withKeyNr, labelId, labelWidth, integerWidth, spacer, true);
	}

	private final HorizontalLayout createEntityLabelFieldRow(final boolean withKeyNr,
	                                                         final String labelId,
	                                                         final String labelWidth,
	                                                         final String integerWidth,
	                                                         final String spacer,
	                                                         final boolean flexGrow) {
		final HorizontalLayout layout = new HorizontalLayout();
		layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		layout.setSizeFull();
		layout.setSpacing(spacer == null);

		if (withKeyNr) {
			addKeyNr(labelId, layout);
			addSpacer(spacer, layout);
		}

		final IFHtmlEntityLabel label = new IFHtmlEntityLabel(labelId);
		label.setWidth(labelWidth);
		layout.add(label);

		addSpacer(spacer, layout);

		// The field reuses the label's id and is created with the flag false.
		layout.add(createIntegerField(labelId, integerWidth, false));

		// With flexGrow false, the label keeps exactly labelWidth and the leftover width is not
		// given to any part.
		if (flexGrow) {
			layout.setFlexGrow(1, label);
		}

		return layout;
	}

	private final void addSpacer(final String spacer,
	                             final HorizontalLayout layout) {
		// A null spacer adds nothing, leaving the gap to the layout's own spacing.
		if (spacer != null) {
			layout.add(createSpacer(spacer));
		}
	}

	/**
	 * An empty span that holds a slot's width. The padding and font size give it a line box like
	 * the text parts beside it.
	 */
	private final Span createSpacer(final String width) {
		final Span spacer = new Span();
		spacer.setWidth(width);
		spacer.getStyle().set("padding-top", "2px");
		spacer.getStyle().set("padding-bottom", "5px");
		spacer.getStyle().set("font-size", "14px");
		return spacer;
	}

	private final void addKeyNr(final String labelId,
	                            final HorizontalLayout layout) {
		addKeyNr(labelId, layout, "5%");
	}

	private final void addKeyNr(final String labelId,
	                            final HorizontalLayout layout,
	                            final String width) {
		final IFHtmlKeyText labelKeyNr = new IFHtmlKeyText(labelId + ".keyNr");
		final IFEntityTab tab = new IFEntityTab(labelId, false, labelKeyNr);
		tab.getStyle().set("width", width);
		tab.getStyle().set("padding", "0");
		tab.getStyle().set("color", "var(--lumo-body-text-color)");
		tab.getStyle().set("cursor", "text");
		layout.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, tab);
		layout.add(tab);
	}

	/**
	 * The flag goes straight to the IFIntegerField constructor. The one shown caller passes false.
	 */
	private final IFIntegerField createIntegerField(final String labelId,
	                                                final String integerWidth,
	                                                final boolean isMandetory) {
		final var field = new IFIntegerField(labelId, isMandetory);
		field.setWidth(integerWidth);
		return field;
	}
}
