package com.calbetra.lujp.ui.layout.navigation;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.tabs.Tab;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Pages whose tabs are shown in the app bar. While attached, the app bar holds one tab per page
 * and only the page of the selected tab is visible.
 */
public class PaginateTabs extends Div {

	private static final long serialVersionUID = 1163702398962442917L;

	private static final String CLASS_NAME = "paginate-tabs";

	/**
	 * Insertion order decides which page counts as first.
	 */
	private final Map<Tab, Component> tabsToPages = new LinkedHashMap<>();

	public PaginateTabs() {
		addClassName(CLASS_NAME);
	}

	/**
	 * Adds a page with its tab; the first page is shown until the app bar selects another.
	 */
	public Tab addTab(String label, Component page) {
		// The tab is not added to this component; the app bar receives it when the init event
		// fires.
		final Tab tab = new Tab(label);
		// Only the first page starts visible, so at most one page shows before any selection.
		page.setVisible(tabsToPages.isEmpty());
		tabsToPages.put(tab, page);
		add(page);
		return tab;
	}

	public Map<Tab, Component> getTabsToPages() {
		return Collections.unmodifiableMap(tabsToPages);
	}

	/**
	 * Shows the page of the tab selected in the app bar, or the first page if none of these tabs
	 * is selected.
	 */
	public void showTab(AppBar appBar) {
		Tab selected = appBar.getSelectedTab();
		// A tab from another component, or no selection, falls back to the first page; with no
		// pages nothing is shown.
		if (selected == null || !tabsToPages.containsKey(selected)) {
			selected = tabsToPages.keySet().stream().findFirst().orElse(null);
		}
		for (Map.Entry<Tab, Component> entry : tabsToPages.entrySet()) {
			entry.getValue().setVisible(entry.getKey().equals(selected));
		}
	}

	/**
	 * Selects the tab whose page holds the component with the given id and shows that page.
	 */
	public void updateSelectedTab(AppBar appBar, String componentId) {
		// The page itself is searched too, not only its descendants.
		final Optional<Tab> tab = tabsToPages.entrySet().stream()
				.filter(entry -> withDescendants(entry.getValue())
						.anyMatch(c -> c.getId().isPresent() && c.getId().get().equals(componentId)))
				.map(Map.Entry::getKey).findFirst();
		// If no page holds the id, the selection and the visible page stay unchanged.
		if (tab.isPresent()) {
			appBar.setSelectedTab(tab.get());
			showTab(appBar);
		}
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// Asks the app bar to show this component's tabs each time it is attached.
		ComponentUtil.fireEvent(attachEvent.getUI(), new InitTabsInAppBarEvent(this, false));
	}

	@Override
	protected void onDetach(DetachEvent detachEvent) {
		// Fired before the superclass detach, while the UI is still taken from the event.
		ComponentUtil.fireEvent(detachEvent.getUI(), new RemoveTabsInAppBarEvent(this, false));
		super.onDetach(detachEvent);
	}

	private static Stream<Component> withDescendants(Component component) {
		return Stream.concat(Stream.of(component), component.getChildren().flatMap(PaginateTabs::withDescendants));
	}
}
