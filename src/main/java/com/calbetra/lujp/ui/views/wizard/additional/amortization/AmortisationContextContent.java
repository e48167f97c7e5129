/*
 * Builds the editable content of one column in the amortisation table: twelve fields stacked
 * vertically and centred, without padding or spacing. AmortisationView passes this class to its
 * context column and lists a header label for each of these names in the same order, so the Nth
 * header row sits beside the Nth field here. The constructor only forwards the model entity and
 * the column index to the base class.
 */
package com.calbetra.lujp.ui.views.wizard.additional.amortization;

import com.calbetra.component.context.IFAbstractContextContent;
import com.calbetra.component.textfield.IFFloatField;
import com.calbetra.component.textfield.IFIntegerField;
import com.calbetra.component.textfield.IFTextField;
import com.calbetra.fk.B.R.ModelEntity;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

public final class AmortisationContextContent extends IFAbstractContextContent {
  private static final long serialVersionUID = 3260174290493016879L;

  public AmortisationContextContent(ModelEntity context, Integer index) {
    super(context, index);
  }

  @Override
  public Component getContent() {
    final VerticalLayout layout = new VerticalLayout();
    layout.setPadding(false);
    layout.setSpacing(false);
    layout.setDefaultHorizontalComponentAlignment(FlexComponent.Alignment.CENTER);

    // Names and order must match the header in AmortisationView: one text field, two float fields,
    // then nine integer fields; adding, removing or reordering one side without the other shifts
    // every label below that point.
    layout.add(createTextField("amortizationOBJEKT"));
    layout.add(createFloatField("amortizationABSATZ"));
    layout.add(createFloatField("amortizationAbschSatzErmittelt"));
    layout.add(createIntegerField("amortizationBILANZ"));
    layout.add(createIntegerField("amortizationABGANG"));
    layout.add(createIntegerField("amortizationVERBLEIB"));
    layout.add(createIntegerField("amortizationBESTKO"));
    layout.add(createIntegerField("amortizationBEBU"));
    layout.add(createIntegerField("amortizationWERTAB"));
    layout.add(createIntegerField("amortizationABWERT"));
    layout.add(createIntegerField("amortizationABWERTBET"));
    layout.add(createIntegerField("amortizationBILANZ2"));

    return layout;
  }
  
  private final IFIntegerField createIntegerField(final String name) {
    final IFIntegerField field = new IFIntegerField(name, false);
    field.setWidth(FIELD_WIDTH);
    return field;
  }
  
  private final IFFloatField createFloatField(final String name) {
    final IFFloatField field = new IFFloatField(name, false);
    field.setWidth(FIELD_WIDTH);
    return field;
  }

  private final IFTextField createTextField(final String name) {
    final IFTextField field = new IFTextField(name, false);
    field.setWidth(FIELD_WIDTH);
    return field;
  }
  
  /**
   * All three field helpers use this width, so each field fills 95% of its column and all fields
   * line up.
   */
  private static final String FIELD_WIDTH = "95%";
}
