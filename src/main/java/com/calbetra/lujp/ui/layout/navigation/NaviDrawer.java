package com.calbetra.lujp.ui.layout.navigation;

import com.vaadin.flow.component.html.Div;

/**
 * The navigation drawer at the left: the brand expression above the menu. {@link #toggle()}
 * switches between the full drawer and a narrow rail showing the icons only.
 */
public class NaviDrawer extends Div {

	private static final long serialVersionUID = -3513862870993302436L;

	private static final String CLASS_NAME = "navi-drawer";
	/**
	 * Boolean attribute: present means rail, absent means full drawer.
	 */
	private static final String RAIL = "rail";

	private final BrandExpression brandExpression;
	private final NaviMenu menu;

	public NaviDrawer() {
		addClassName(CLASS_NAME);

		// The brand name comes from the translations, so it follows the UI locale.
		brandExpression = new BrandExpression(getTranslation("brand.text"));

		menu = new NaviMenu();
		final Div scrollArea = new Div(menu);
		scrollArea.addClassName(CLASS_NAME + "__scroll-area");

		final Div content = new Div(brandExpression, scrollArea);
		content.addClassName(CLASS_NAME + "__content");
		add(content);
	}

	public NaviMenu getMenu() {
		return menu;
	}

	public BrandExpression getBrandExpression() {
		return brandExpression;
	}

	public void toggle() {
		setRail(!isRail());
	}

	public boolean isRail() {
		// Only the presence of the attribute counts, not its value.
		return getElement().hasAttribute(RAIL);
	}

	public void setRail(boolean rail) {
		// Vaadin sets the attribute empty when true and removes it when false, which is what
		// isRail checks.
		getElement().setAttribute(RAIL, rail);
	}
}
