/*
 * Opens the accordion panel that holds a component bound to a given model id. It checks each panel
 * child by scanning its nested components for an IFHasEntity with a matching model id, and opens
 * that panel unless it is already open.
 */
package com.calbetra.lujp.ui.layout.navigation;

import com.calbetra.component.IFComponentUtil;
import com.calbetra.component.IFHasEntity;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.accordion.Accordion;
import com.vaadin.flow.component.accordion.AccordionPanel;

import java.util.ArrayList;
import java.util.List;

public class NaviAccordion extends Accordion {

    private static final long serialVersionUID = 4115531383795996246L;

    public final void navigateToAccordionPanel(String modelId) {
        this.getChildren().filter(c -> c instanceof AccordionPanel).forEach(c -> {
            // The open panel is read again for each panel, so after one match opens, a later
            // matching panel is compared against that match.
            var activePanel = this.getOpenedPanel().isPresent() ? this.getOpenedPanel().get() : null;

            if (this.fieldExist(modelId, c) && !c.equals(activePanel)) {
                this.open((AccordionPanel) c);
            }
        });
    }

    private boolean fieldExist(String modelId, Component component) {
        List<Component> result = new ArrayList<Component>();

        IFComponentUtil.getAllChildren(component).forEach(c -> {
            if (c instanceof IFHasEntity) {
                IFHasEntity hasModel = (IFHasEntity) c;

                // modelId must be non-null because equals is called on it. The return only ends
                // this lambda call, so matches keep being collected, and only whether the list is
                // empty matters.
                if (modelId.equals(hasModel.getModelId())) {
                    result.add(c);
                    return;
                }

            }
        });

        return result.size() > 0;
    }
}
