package com.calbetra.lujp.ui.layout.navigation;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.Icon;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The menu of the navigation drawer. Items and sub items are children of the menu in display
 * order; a sub item follows its parent and the parent's earlier sub items.
 */
public class NaviMenu extends Div {

	private static final long serialVersionUID = 6237006441409512302L;

	private static final String CLASS_NAME = "navi-menu";

	public NaviMenu() {
		addClassName(CLASS_NAME);
	}

	/**
	 * Adds a top-level item; the target may be null for an item that only groups sub items.
	 */
	public NaviItem addNaviItem(Icon icon, String text, Class<? extends Component> navigationTarget) {
		final NaviItem item = new NaviItem(icon, text, navigationTarget, 0);
		add(item);
		return item;
	}

	public NaviItem addNaviItem(String text, Class<? extends Component> navigationTarget) {
		// The cast picks the icon overload; a bare null would also match the NaviItem parent
		// overload.
		return addNaviItem((Icon) null, text, navigationTarget);
	}

	/**
	 * Adds a sub item below the parent and the parent's sub items added so far.
	 */
	public NaviItem addNaviItem(NaviItem parent, String text, Class<? extends Component> navigationTarget) {
		final NaviItem item = new NaviItem(null, text, navigationTarget, parent.getLevel() + 1);
		final List<NaviItem> descendants = parent.getDescendants();
		// Example: parent at index 2 with descendants at 3 and 4 gives predecessor at 4, so the
		// new item goes to 5.
		final NaviItem predecessor = descendants.isEmpty() ? parent : descendants.get(descendants.size() - 1);
		final int index = getElement().indexOfChild(predecessor.getElement());
		// A predecessor that is not a child of this menu means the item is appended at the end.
		if (index < 0) {
			add(item);
		} else {
			getElement().insertChild(index + 1, item.getElement());
		}
		// Done after insertion, so the item's visibility follows the parent's expanded state.
		parent.addSubItem(item);
		return item;
	}

	/**
	 * All items, sub items included, in display order.
	 */
	public List<NaviItem> getNaviItems() {
		// Order is the order of the children, which addNaviItem keeps as display order.
		return getChildren().filter(NaviItem.class::isInstance).map(NaviItem.class::cast).collect(Collectors.toList());
	}
}
