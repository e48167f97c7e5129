/*
 * Provides two default builders for the column layout that holds a view's content, sized either
 * for tables or for narrower non-table content. Each call returns a new layout that fills the
 * height and scrolls its overflow.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.component.util.css.Overflow;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.size.Horizontal;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.FlexLayout;

public interface ViewContentLayout {

    /**
     * Table variant: centred with horizontal auto margins and allowed the full width.
     */
    default FlexBoxLayout createTableContentLayout() {
        FlexBoxLayout contentLayout = new FlexBoxLayout();
        contentLayout.setFlexDirection(FlexLayout.FlexDirection.COLUMN);
        contentLayout.setAlignItems(FlexComponent.Alignment.AUTO);
        contentLayout.setMargin(Horizontal.AUTO);
        contentLayout.setOverflow(Overflow.AUTO);
        contentLayout.setMaxWidth(SplitViewFrameWizard.MAX_WIDTH_CONTENT_TABLE);
        contentLayout.setHeightFull();
        return contentLayout;
    }

    /**
     * Non-table variant: capped at the narrower maximum width and without the auto horizontal
     * margins used by the table variant.
     */
    default FlexBoxLayout createNoTableContentLayout() {
        FlexBoxLayout contentLayout = new FlexBoxLayout();
        contentLayout.setFlexDirection(FlexLayout.FlexDirection.COLUMN);
        contentLayout.setAlignItems(FlexComponent.Alignment.AUTO);
        contentLayout.setOverflow(Overflow.AUTO);
        contentLayout.setMaxWidth(SplitViewFrameWizard.MAX_WIDTH_CONTENT_NOTABLE);
        contentLayout.setHeightFull();
        return contentLayout;
    }

}
