/*
 * Builds the wizard page that Vaadin routes at "notice" inside MainLayout. The constructor builds
 * the page body once and hands it to the frame's setViewContent. The body shows two key-based text
 * components, then a text area created with the name "remarks".
 */
package com.calbetra.lujp.ui.views.wizard.additional.commentary;

import com.calbetra.component.html.IFHtmlKeyText;
import com.calbetra.component.textarea.IFTextArea;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.router.Route;

@Route(value = "notice", layout = MainLayout.class)
public class NoticeView extends SplitViewFrameWizard {
    private static final long serialVersionUID = -5503699238787220454L;

    public NoticeView() {
        setViewContent(createContent());
    }

    private final Component createContent() {
        // Starts from the frame's layout for pages without a table; the three components below
        // show in the order they are added.
        FlexBoxLayout content = createNoTableContentLayout();

        content.add(new IFHtmlKeyText("X_REQUIRED_NOTICE"));

        content.add(new IFHtmlKeyText("notice.label"));
        content.add(new IFTextArea("remarks"));

        return content;
    }
}
