/*
 * Builds a wizard page, routed at "covidCompensation" inside MainLayout, that shows one keyed text
 * and below it a two-option radio group created with the key "receivedCovidCompensation". The
 * constructor builds the content once and hands it to the inherited setViewContent.
 */
package com.calbetra.lujp.ui.views.wizard.common.covidcompensation;

import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.radiobutton.IFKeyRadioButtonBoolean;
import com.calbetra.component.radiobutton.IFKeyRadioButtonGroupBoolean;
import com.calbetra.component.radiobutton.IFRadioButton;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.radiobutton.RadioGroupVariant;
import com.vaadin.flow.router.Route;

import java.util.Arrays;

@Route(value = "covidCompensation", layout = MainLayout.class)
public class CovidCompensationView extends SplitViewFrameWizard {

    private static final long serialVersionUID = -2929015229473815878L;

    // ----------------------------------------------------------------------
    // Constructor.
    // ----------------------------------------------------------------------

    public CovidCompensationView() {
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
        // Caps the width at 55em, so the text and the answers do not stretch across a wide window.
        layout.setMaxWidth("55em");

        // Question
        layout.add(new IFHtmlKeyText("covidCompensation.title"));

        // Yes / no answer
        IFKeyRadioButtonGroupBoolean radioGroup = new IFKeyRadioButtonGroupBoolean(
                "receivedCovidCompensation");
        // The group has exactly two options: Boolean.TRUE labelled by "common.yes" and
        // Boolean.FALSE by "common.no". The explicit <IFRadioButton> type witness makes
        // Arrays.asList return a List<IFRadioButton> rather than a list of the subclass.
        radioGroup.setItems(Arrays.<IFRadioButton>asList(
                new IFKeyRadioButtonBoolean(Boolean.TRUE, "common.yes"),
                new IFKeyRadioButtonBoolean(Boolean.FALSE, "common.no")));
        // LUMO_VERTICAL stacks the two options one under the other instead of side by side.
        radioGroup.addThemeVariants(RadioGroupVariant.LUMO_VERTICAL);
        layout.add(radioGroup);

        return layout;
    }

}
