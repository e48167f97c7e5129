/*
 * Shows the brand as a vertical column: a main logo, a second rail logo and an H5 title holding
 * the given name. Each child receives a CSS class derived from the root class. Later, updateTitle
 * changes only the title text and leaves the logos as they are.
 */
package com.calbetra.lujp.ui.layout.navigation;

import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;

public final class BrandExpression extends FlexBoxLayout implements Loggable {

	private static final long serialVersionUID = -3277387655967085947L;

	private String CLASS_NAME = "brand-expression";

	private final Image logo;

	private final Image logoRail;

	private final Label title;

	public BrandExpression(String name) {
		super();

		this.setClassName(CLASS_NAME);

		// Both images load from the folder UIUtils returns. The alt text is the name plus the
		// translated brand.logo.alt text, so the name "Shop" gives "Shop " followed by that
		// translation.
		this.logo = new Image(String.format("%slogo.jpg", UIUtils.getImgPath()), "");
		this.logo.setClassName(String.format("%s__logo", CLASS_NAME));
		this.logo.setAlt(String.format("%s %s", name, getTranslation("brand.logo.alt")));

		this.logoRail = new Image(String.format("%slogo-rail.png", UIUtils.getImgPath()), "");
		this.logoRail.setClassName(String.format("%s__logo_rail", CLASS_NAME));
		this.logoRail.setAlt(String.format("%s %s", name, getTranslation("brand.logo.alt")));

		this.title = UIUtils.createH5Label(name);
		// addClassName keeps any classes createH5Label already set, whereas setClassName on the
		// images replaces their class attribute.
		this.title.addClassName(String.format("%s__title", CLASS_NAME));

		this.setFlexDirection(FlexDirection.COLUMN);
		this.add(logo, logoRail, title);
	}

	public void updateTitle(String title) {
		this.title.setText(title);
	}
}
