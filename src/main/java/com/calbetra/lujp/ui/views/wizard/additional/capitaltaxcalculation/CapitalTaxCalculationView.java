/*
 * Wizard page for the capital tax calculation: a page title, a right-aligned currency label, then
 * a form of ten numbered rows, each a label beside a number field bound to an edv key. Eight rows
 * use integer fields; edv7040 and edv7100 use float fields.
 */
package com.calbetra.lujp.ui.views.wizard.additional.capitaltaxcalculation;

import com.calbetra.component.html.IFEntityLabel;
import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textfield.IFFloatField;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.components.NumberedEntityLabel;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.router.Route;

@Route(value="capitalTaxCalculation", layout = MainLayout.class)
public class CapitalTaxCalculationView extends SplitViewFrameWizard {

  private static final long serialVersionUID = 5838498325530708240L;


  public CapitalTaxCalculationView() {
    super();
    
    setViewContent(createContent());
  }
  
  private final Component createContent() {
    final FlexBoxLayout layout = createNoTableContentLayout();
    layout.add(new IFHtmlKeyText("capitalTaxCalculation.pagetitle"));
    layout.add(createCurrencyPanel());
    layout.add(getFormLayout());
    return layout;
  }
  
  
  private HorizontalLayout createCurrencyPanel() {
    final HorizontalLayout layout = new HorizontalLayout();
    layout.setWidthFull();
    layout.setMargin(false);
    layout.setPadding(false);
    layout.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
    layout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
    // This label, bound to "F0152_101", is the panel's only child and JustifyContentMode.END
    // pushes it to the right edge.
    final IFEntityLabel currencyDisplay = new IFEntityLabel("F0152_101");
    layout.add(currencyDisplay);
    return layout;
  }
  
  /**
   * Builds a new form on each call rather than returning a cached one.
   */
  private FormLayout getFormLayout() {
    final FormLayout form = new FormLayout();
    // Below 20em the form has one column, so labels and fields stack; from 20em it has five, and
    // each row fills them with a label spanning four columns and its field in the fifth, giving
    // one entry per line.
    form.setResponsiveSteps(new FormLayout.ResponsiveStep("0em", 1),
        new FormLayout.ResponsiveStep("20em", 5));

    // The title spans all five columns so it takes a line of its own above the rows.
    form.add(new IFHtmlKeyText("capitalTaxCalculation.title"), 5);
    
    addFormRow(form, "edv7010");
    addFormRow(form, "edv7020");
    addFormRow(form, "edv7030");
    addFormRow2(form, "edv7040");
    addFormRow(form, "edv7050");
    addFormRow(form, "edv7060");
    addFormRow(form, "edv7070");
    addFormRow(form, "edv7080");
    
    addFormRow(form, "edv7090");
    addFormRow2(form, "edv7100");
    return form;
  }

  private void addFormRow(final FormLayout form, final String fieldName) {
    // The label gets the field name with ".keyNr" appended along with the plain name; both row
    // helpers build it the same way and differ only in the field type, integer here and float in
    // addFormRow2.
    form.add(new NumberedEntityLabel(fieldName + ".keyNr", fieldName), 4);
    form.add(new IFIntegerField(fieldName, false));
  }


  private void addFormRow2(FormLayout form, String fieldName) {
    form.add(new NumberedEntityLabel(fieldName + ".keyNr", fieldName), 4);
    form.add(new IFFloatField(fieldName, false));
  }
}
