/*
 * Builds the statement wizard page at route statement. A required notice sits above a radio group
 * keyed X_Hat_OptionDatas, with false labelled optionalData.no and true labelled optionalData.yes.
 * The constructor builds this content once and passes it to setViewContent.
 */
package com.calbetra.lujp.ui.views.wizard.common;

import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.radiobutton.IFKeyRadioButtonBoolean;
import com.calbetra.component.radiobutton.IFKeyRadioButtonGroupBoolean;
import com.calbetra.component.radiobutton.IFRadioButton;
import com.calbetra.component.radiobutton.IFRadioButtonGroup;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.radiobutton.RadioGroupVariant;
import com.vaadin.flow.router.Route;

import java.util.Arrays;
import java.util.List;

@Route(value = "statement", layout = MainLayout.class)
public class StatementView extends SplitViewFrameWizard {

    private static final long serialVersionUID = 5459713365132091496L;

    public StatementView() {
        this.setViewContent(this.createContent());
    }

    private final Component createContent() {
        FlexBoxLayout content = this.createNoTableContentLayout();

        IFHtmlKeyText lable = new IFHtmlKeyText("X_REQUIRED_STATEMENT");
        content.add(lable);

        IFRadioButtonGroup<Boolean> statementRBgroup = new IFKeyRadioButtonGroupBoolean("X_Hat_OptionDatas");
        // Arrays.asList yields a fixed-size list of exactly the two options, no first and yes
        // second.
        List<IFRadioButton<Boolean>> list = Arrays.asList(
                new IFKeyRadioButtonBoolean(false, "optionalData.no"),
                new IFKeyRadioButtonBoolean(true, "optionalData.yes")
        );
        statementRBgroup.setItems(list);
        // LUMO_VERTICAL stacks the options one per line instead of side by side.
        statementRBgroup.addThemeVariants(RadioGroupVariant.LUMO_VERTICAL);
        content.add(statementRBgroup);
        return content;
    }
}
