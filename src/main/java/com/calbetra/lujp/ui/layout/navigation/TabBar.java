/*
 * A horizontal bar with a menu button and a stretching Tabs strip whose tabs each carry a
 * navigation target. Changing the selected tab routes the UI to that tab's target through the
 * selection listener set up in the constructor. New tabs are closable and removed by their own
 * close button. updateSelectedTab repoints the current tab in place, or opens and selects a new
 * tab when none is selected.
 */
package com.calbetra.lujp.ui.layout.navigation;

import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;

/**
 * A bar of closable tabs, one per opened view; selecting a tab navigates to its view.
 */
public class TabBar extends FlexBoxLayout {

	private static final long serialVersionUID = -1474298616738862532L;

	private static final String CLASS_NAME = "tab-bar";

	private final Button menuIcon;
	private final Tabs tabs;

	public TabBar() {
		super();
		addClassName(CLASS_NAME);
		setAlignItems(Alignment.CENTER);
		setWidthFull();

		menuIcon = new Button(VaadinIcon.MENU.create());
		menuIcon.addThemeVariants(ButtonVariant.LUMO_TERTIARY, ButtonVariant.LUMO_ICON);
		menuIcon.addClassName(CLASS_NAME + "__navi-icon");

		tabs = new Tabs();
		tabs.addClassName(CLASS_NAME + "__tabs");
		// Any selection change, whether from a click or from setSelectedTab, goes through
		// navigateTo, so selecting a tab from code also navigates.
		tabs.addSelectedChangeListener(e -> navigateTo(tabs.getSelectedTab()));

		add(menuIcon, tabs);
		// Only the tabs strip grows, so the menu button keeps its natural width and the tabs take
		// the rest of the row.
		setFlexGrow(1, tabs);
	}

	private void navigateTo(Tab tab) {
		// Plain tabs and NaviTabs without a target are ignored; when the bar is not attached,
		// getUI is empty and nothing happens.
		if (tab instanceof NaviTab && ((NaviTab) tab).getNavigationTarget() != null) {
			getUI().ifPresent(ui -> ui.navigate(((NaviTab) tab).getNavigationTarget()));
		}
	}

	public Button getMenuIcon() {
		return menuIcon;
	}

	/**
	 * Adds a tab whose close button removes it.
	 */
	public Tab addClosableTab(String text, Class<? extends Component> navigationTarget) {
		final ClosableNaviTab tab = new ClosableNaviTab(text, navigationTarget);
		tabs.add(tab);
		// The listener captures this tab instance, so a click removes exactly the tab it belongs
		// to.
		tab.getCloseButton().addClickListener(e -> tabs.remove(tab));
		return tab;
	}

	public void setSelectedTab(Tab tab) {
		tabs.setSelectedTab(tab);
	}

	public Tab getSelectedTab() {
		return tabs.getSelectedTab();
	}

	/**
	 * Points the selected tab at another view.
	 */
	public void updateSelectedTab(String text, Class<? extends Component> navigationTarget) {
		final Tab tab = tabs.getSelectedTab();
		// With nothing selected, for example on an empty bar, a new tab is added and selected,
		// which in turn triggers navigation; a selected tab that is not a NaviTab is left as it
		// is.
		if (tab == null) {
			setSelectedTab(addClosableTab(text, navigationTarget));
		} else if (tab instanceof NaviTab) {
			((NaviTab) tab).setText(text);
			((NaviTab) tab).setNavigationTarget(navigationTarget);
		}
	}

	public int getTabCount() {
		// Counts the children of the Tabs component, which here are the tabs themselves.
		return tabs.getComponentCount();
	}
}
