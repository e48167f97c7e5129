package com.calbetra.component.tabs;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tabs with one page each: the pages live in a separate container ({@link #getPagesContainer()},
 * which the caller places, usually right below the tabs); only the page of the selected tab is
 * shown.
 */
public class IFPaginatedTabs extends Tabs {

	private static final long serialVersionUID = 1L;

	private final Div pagesContainer = new Div();

	/**
	 * Insertion order keeps the pages in tab order; the key is the tab instance itself.
	 */
	private final Map<Tab, Component> pages = new LinkedHashMap<>();

	public IFPaginatedTabs() {
		addClassName("if-paginated-tabs");
		pagesContainer.addClassName("if-paginated-tabs-pages");
		pagesContainer.setWidthFull();
		addSelectedChangeListener(e -> showSelectedPage());
	}

	/** Adds a tab with the given caption that shows the given page; returns the tab. */
	public Tab addTab(String caption, Component page) {
		final Tab tab = new Tab(caption);
		pages.put(tab, page);
		pagesContainer.add(page);
		add(tab);
		// Hides the new page at once unless its tab is selected; the selection listener alone runs
		// only on a change.
		showSelectedPage();
		return tab;
	}

	/** The container of the pages. */
	public Component getPagesContainer() {
		return pagesContainer;
	}

	private void showSelectedPage() {
		final Tab selected = getSelectedTab();
		// With no tab selected, every page is hidden.
		pages.forEach((tab, page) -> page.setVisible(tab.equals(selected)));
	}
}
