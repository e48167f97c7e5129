/*
 * Wizard page for amortisation data laid out as a transposed table: a fixed header column of field
 * labels on the left and a scrollable context column on the right whose columns are built from
 * AmortisationContextContent. The context column's own button bar is lifted out and shown above
 * the table, and its width is recomputed from the column count on attach and on each context
 * change event. The header, context column, button bar and scrollbar placeholder are created
 * lazily and cached in fields, so every caller shares the same instances. A placeholder is added
 * to or removed from the header whenever the context column reports overflow, keeping labels level
 * with their rows.
 */
package com.calbetra.lujp.ui.views.wizard.additional.amortization;

import com.google.common.eventbus.Subscribe;
import com.calbetra.component.checkbox.IFEntityCheckbox;
import com.calbetra.component.context.IFContextColumnView;
import com.calbetra.component.context.IFContextModifiedEvent;
import com.calbetra.component.html.IFHtmlEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.router.Route;

import java.util.Locale;

@Route(value = "amortisation", layout = MainLayout.class)
public class AmortisationView extends SplitViewFrameWizard {

  private static final long serialVersionUID = -3428053829621858613L;

  private VerticalLayout transposedTableHeader;
  private HorizontalLayout placeholderScrollbar;
  private HorizontalLayout tableActionButtons;
  private IFContextColumnView contextColumn;

  public AmortisationView() {
    super();

    setViewContent(createContent());
  }

  private final Component createContent() {
    final FlexBoxLayout layout = createTableContentLayout();
    // Clearing the height lets this layout size to its content rather than keep a fixed height.
    layout.setHeight(null);
    layout.add(new IFHtmlKeyText("X_REQUIRED_AMORTISATION"));
    layout.add(new IFEntityCheckbox("amortisationInSeparateBalance"));

    // The button bar goes in before the table; getTableActionButtons creates the context column
    // first, so the column's hide-on-creation runs before the bar is made visible and placed here,
    // above the table.
    layout.add(getTableActionButtons());
    layout.add(createTransposedTable());
    return layout;
  }

  private Component createTransposedTable() {
    final HorizontalLayout layout = new HorizontalLayout();
    layout.setSizeFull();
    layout.add(getTransposedTableHeader());
    layout.add(getContextColumn());

    return layout;
  }

  /**
   * Built on first call and cached; the first child is a spacer of PLACE_HOLDER_HEIGHT that
   * offsets the labels, followed by one label row per field in the same order as
   * AmortisationContextContent.
   */
  private final VerticalLayout getTransposedTableHeader() {
    if (transposedTableHeader == null) {
      final HorizontalLayout layout = new HorizontalLayout();
      layout.setWidth(PANEL_WIDTH);
      layout.setHeight("60%");
      layout.setSpacing(false);
      layout.setPadding(false);
      layout.add(createSpacer(PLACE_HOLDER_HEIGHT));

      transposedTableHeader = new VerticalLayout();
      transposedTableHeader.setSpacing(false);
      transposedTableHeader.setPadding(false);
      transposedTableHeader.setWidth(PANEL_WIDTH);
      transposedTableHeader.add(layout);
      transposedTableHeader.add(createTransposedHeaderElement("amortizationOBJEKT"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationABSATZ"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationAbschSatzErmittelt"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationBILANZ"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationABGANG"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationVERBLEIB"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationBESTKO"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationBEBU"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationWERTAB"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationABWERT"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationABWERTBET"));
      transposedTableHeader.add(createTransposedHeaderElement("amortizationBILANZ2"));
    }

    return transposedTableHeader;
  }

  private final HorizontalLayout createTransposedHeaderElement(final String entityName) {
    final HorizontalLayout layout = new HorizontalLayout();
    // Full size lets each label row stretch to share the header height, and the label is centred
    // vertically within its row.
    layout.setSizeFull();
    final IFHtmlEntityLabel label = new IFHtmlEntityLabel(entityName);
    layout.setVerticalComponentAlignment(FlexComponent.Alignment.CENTER, label);
    layout.add(label);
    return layout;
  }

  private final Div createSpacer(final String height) {
    final Div div = new Div();
    div.setHeight(height);
    return div;
  }

  private IFContextColumnView getContextColumn() {
    if (contextColumn == null) {
      // Created once; TABLE_ID identifies the table and AmortisationContextContent supplies each
      // column's fields, while overflow auto gives this column its own scroll bar.
      contextColumn = new IFContextColumnView(TABLE_ID, AmortisationContextContent.class);
      contextColumn.setWidthFull();
      contextColumn.getStyle().set("overflow", "auto");
      // keep the header column aligned with the scrollbar of the overflowing context column
      contextColumn.getElement().addPropertyChangeListener("overflow", "layoutChange", event -> {
        // The overflow property arrives as a string and is read again on each layoutChange event;
        // "true" adds the shared placeholder below the labels to offset the scroll bar's height,
        // any other value removes it.
        if (Boolean.valueOf(contextColumn.getElement().getProperty("overflow"))) {
          getTransposedTableHeader().add(getScrollbarPlaceholder());
        } else {
          getTransposedTableHeader().remove(getScrollbarPlaceholder());
        }
      });
      // Hidden here because getTableActionButtons takes this same layout, shows it above the table
      // and sets it visible again.
      contextColumn.getActionComponentsLayout().setVisible(false);
    }
    return contextColumn;
  }

  /**
   * A single cached instance, so the add and the remove in the overflow listener act on the same
   * component.
   */
  private HorizontalLayout getScrollbarPlaceholder() {
    if (placeholderScrollbar == null) {
      placeholderScrollbar = new HorizontalLayout();
      placeholderScrollbar.setHeight("50%");
      placeholderScrollbar.setWidth(PANEL_WIDTH);
    }
    return placeholderScrollbar;
  }

  private HorizontalLayout getTableActionButtons() {
    if (tableActionButtons == null) {
      // The bar is the context column's own layout, not a new one; adding it to the page moves it
      // out of the column.
      tableActionButtons = getContextColumn().getActionComponentsLayout();
      tableActionButtons.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
      tableActionButtons.setVisible(true);
    }

    return tableActionButtons;
  }

  /**
   * Guava EventBus handler, called only while this view is registered on a bus that posts
   * IFContextModifiedEvent; it resizes the button bar to the new column count.
   */
  @Subscribe
  public void onContextModified(final IFContextModifiedEvent event) {
    updateLayout(event.getCurrentSize());
  }

  /**
   * Width is the header's 31.5em plus 11em per column, formatted with two decimals under an
   * English locale so the separator is always a dot; 3 columns give 31.5 + 33 = 64.5, i.e.
   * "64.50em", and 0 columns give "31.50em".
   */
  private void updateLayout(final int columnCount) {
    getTableActionButtons().setWidth(String.format(Locale.ENGLISH, "%.02f%s",
        31.5 + ((double) (columnCount) * 11), "em"));
  }

  @Override
  protected void onAttach(AttachEvent event) {
    super.onAttach(event);
    // Runs on every attach, so the bar width also reflects columns that already exist when the
    // view is shown again.
    if (getContextColumn() != null) {
      updateLayout(getContextColumn().getSize());
    }
    setId("checkOverflowElement");
    getElement().setAttribute("checkoverflowelementid", TABLE_ID);
  }

  /**
   * Shared by the context column and the checkoverflowelementid attribute, so both refer to the
   * same table.
   */
  private static final String TABLE_ID = "F3221";
  /**
   * Width of the header column and the scrollbar placeholder; updateLayout uses the same 31.5 as
   * its base, so changing one means changing the other.
   */
  private static final String PANEL_WIDTH = "31.5em";
  private static final String PLACE_HOLDER_HEIGHT = "1.6em";
}
