/*
 * Wizard page, routed at legalEntityTypeSelection inside MainLayout, that shows a single vertical
 * radio group keyed "X_ModelType" with six options; the constructor builds this content once and
 * hands it to the wizard frame.
 */
package com.calbetra.lujp.ui.views.wizard;

import com.calbetra.component.radiobutton.IFKeyRadioButtonGroupString;
import com.calbetra.component.radiobutton.IFKeyRadioButtonString;
import com.calbetra.component.radiobutton.IFRadioButton;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.radiobutton.RadioGroupVariant;
import com.vaadin.flow.router.Route;

import java.util.Arrays;

@Route(value = "legalEntityTypeSelection", layout = MainLayout.class)
public class LegalEntityTypeSelection extends SplitViewFrameWizard {

  private static final long serialVersionUID = -2929015229473815878L;

  public LegalEntityTypeSelection() {
    super();
    
    setViewContent(createContent());
  }

  private final Component createContent() {
    final FlexBoxLayout layout = createTableContentLayout();

    final IFKeyRadioButtonGroupString modelTypeGroup =
        new IFKeyRadioButtonGroupString("X_ModelType", false);
    // Each option pairs a value string with a "dialog.prefix." key of the same suffix; the
    // explicit type argument fixes the list's element type as IFRadioButton rather than the
    // concrete option class.
    modelTypeGroup.setItems(Arrays.<IFRadioButton>asList(
        new IFKeyRadioButtonString("capital", "dialog.prefix.capital"),
        new IFKeyRadioButtonString("collection", "dialog.prefix.collection"),
        new IFKeyRadioButtonString("corporation", "dialog.prefix.corporation"),
        new IFKeyRadioButtonString("association", "dialog.prefix.association"),
        new IFKeyRadioButtonString("secondary", "dialog.prefix.secondary"),
        new IFKeyRadioButtonString("taxexempt", "dialog.prefix.taxexempt")));
    // LUMO_VERTICAL stacks the six options in one column instead of a single row.
    modelTypeGroup.addThemeVariants(RadioGroupVariant.LUMO_VERTICAL);
    layout.add(modelTypeGroup);
    return layout;
  }
}
