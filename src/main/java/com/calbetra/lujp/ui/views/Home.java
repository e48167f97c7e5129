/*
 * Builds the start page as a centered column: a fixed-size logo, translated intro and title HTML,
 * and an external link. The column is capped at 840px, centered by automatic horizontal margin,
 * and padded responsively on the sides and by a medium amount vertically. The constructor passes
 * the result to the split view frame as its content.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.component.html.IFHyperlinkAnchor;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.size.Horizontal;
import com.calbetra.lujp.ui.layout.size.Vertical;
import com.calbetra.services.pagetitle.HasProvidedPageTitle;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.FlexLayout;

@SuppressWarnings("serial")
public final class Home extends SplitViewFrame implements HasProvidedPageTitle {

    private static final long serialVersionUID = 2187390463606377907L;

    public Home() {
        super();
        setId("home");
        setViewContent(createContent());
    }

    private final Component createContent() {
        // The file name is appended directly to getImgPath, so that folder path must end with its
        // separator. The alt text is empty.
        final Image logo = new Image(
                String.format("%shome-logo.png", UIUtils.getImgPath()), "");
        logo.setWidth("378px");
        logo.setHeight("80px");

        // Html needs exactly one root element, so each of these translations must be a single HTML
        // element.
        final Html intro = new Html(getTranslation("homeview.intro"));
        final Html title = new Html(getTranslation("homeview.title"));
        final IFHyperlinkAnchor link = new IFHyperlinkAnchor(
                "https://steuern.lu.ch/steuererklaerung",
                "Kanton Luzern - Online Dienstleistungen");

        final FlexBoxLayout content = new FlexBoxLayout(logo, intro, title,
                link);
        content.setFlexDirection(FlexLayout.FlexDirection.COLUMN);
        content.setAlignItems(FlexComponent.Alignment.CENTER);
        content.setMargin(Horizontal.AUTO);
        content.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
        content.setMaxWidth("840px");
        content.setPadding(Horizontal.RESPONSIVE_M, Vertical.M);
        return content;
    }

}
