package com.calbetra.lujp.ui.layout.navigation;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.router.AfterNavigationEvent;
import com.vaadin.flow.router.RouterLink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

/**
 * One entry of the navigation menu: an optional icon and a text, a router link to its target when
 * it has one, and a button that shows or hides its sub items.
 */
public class NaviItem extends Div implements Loggable {

	private static final long serialVersionUID = -4006766637669569484L;

	private static final String CLASS_NAME = "navi-item";

	private final String text;
	private final Class<? extends Component> navigationTarget;
	private final int level;
	private final Component link;
	private final Button expandCollapse;
	private final List<NaviItem> subItems = new ArrayList<>();
	private boolean subItemsVisible = false;

	public NaviItem(Icon icon, String text, Class<? extends Component> navigationTarget) {
		this(icon, text, navigationTarget, 0);
	}

	public NaviItem(String text, Class<? extends Component> navigationTarget) {
		this(null, text, navigationTarget, 0);
	}

	NaviItem(Icon icon, String text, Class<? extends Component> navigationTarget, int level) {
		this.text = text;
		this.navigationTarget = navigationTarget;
		this.level = level;
		addClassName(CLASS_NAME);
		// Exposes the depth to the theme, for example for indentation.
		getElement().setAttribute("level", String.valueOf(level));

		// Without a usable target this is a plain Div, so the item does not navigate.
		link = createLink(navigationTarget);
		link.getElement().getClassList().add(CLASS_NAME + "__link");
		if (icon != null) {
			icon.getElement().getClassList().add(CLASS_NAME + "__icon");
			link.getElement().appendChild(icon.getElement());
		}
		final Span label = new Span(text);
		label.addClassName(CLASS_NAME + "__text");
		link.getElement().appendChild(label.getElement());
		// Shows the full text as a tooltip even when the label is cut off or hidden in the rail; a
		// null text becomes an empty title.
		link.getElement().setAttribute("title", text == null ? "" : text);

		expandCollapse = new Button(VaadinIcon.CHEVRON_DOWN.create(), e -> setSubItemsVisible(!subItemsVisible));
		expandCollapse.addThemeVariants(ButtonVariant.LUMO_TERTIARY, ButtonVariant.LUMO_ICON, ButtonVariant.LUMO_SMALL);
		expandCollapse.addClassName(CLASS_NAME + "__expand-collapse");
		// Shown only once the first sub item is added.
		expandCollapse.setVisible(false);
		// the click toggles the sub items only; it must not reach the item, whose listeners
		// navigate
		expandCollapse.getElement().addEventListener("click", e -> {
		}).addEventData("event.stopPropagation()");

		add(link, expandCollapse);

		// an item without a target of its own opens and closes its sub items when clicked
		if (navigationTarget == null) {
			// Items with a target navigate on click, so they get no toggle listener and expand
			// only through the button.
			addClickListener(e -> {
				if (hasSubItems()) {
					setSubItemsVisible(!subItemsVisible);
				}
			});
		}
	}

	private Component createLink(Class<? extends Component> target) {
		if (target != null) {
			try {
				// The text is empty because the icon and label are appended to the link's element
				// afterwards.
				final RouterLink routerLink = new RouterLink("", target);
				routerLink.setHighlightCondition((component, event) -> isHighlighted(event));
				return routerLink;
			} catch (RuntimeException e) {
				// A target with no route is logged, and the item falls back to a non-navigating
				// Div.
				getLogger().log(Level.WARNING, String.format("%s#createLink: no route for %s", getClass().getSimpleName(),
						target.getName()), e);
			}
		}
		return new Div();
	}

	/**
	 * Adds a sub item; it is shown only while this item is expanded.
	 */
	void addSubItem(NaviItem item) {
		subItems.add(item);
		// A new sub item takes the current expanded state, so it stays hidden under a collapsed
		// parent.
		item.setVisible(subItemsVisible);
		expandCollapse.setVisible(true);
		// Lets the theme style parent items.
		getElement().setAttribute("has-sub-items", true);
	}

	public boolean hasSubItems() {
		return !subItems.isEmpty();
	}

	public List<NaviItem> getSubItems() {
		return Collections.unmodifiableList(subItems);
	}

	/**
	 * All items below this one, depth first.
	 */
	List<NaviItem> getDescendants() {
		// NaviMenu uses the last entry to find where the next sub item goes.
		final List<NaviItem> result = new ArrayList<>();
		for (NaviItem item : subItems) {
			result.add(item);
			result.addAll(item.getDescendants());
		}
		return result;
	}

	/**
	 * Shows or hides the sub items. Hiding also hides the items further down; showing shows the
	 * items of expanded sub items too.
	 */
	public void setSubItemsVisible(boolean visible) {
		// Sub items keep their own expanded flag, so reopening a parent restores the deeper levels
		// as they were.
		subItemsVisible = visible;
		expandCollapse.setIcon(visible ? VaadinIcon.CHEVRON_UP.create() : VaadinIcon.CHEVRON_DOWN.create());
		getElement().setAttribute("expanded", visible);
		for (NaviItem item : subItems) {
			item.setVisible(visible);
			if (item.hasSubItems()) {
				item.showSubItemsIfExpanded(visible);
			}
		}
	}

	private void showSubItemsIfExpanded(boolean parentVisible) {
		// A level is shown only if every item above it is visible and expanded.
		final boolean visible = parentVisible && subItemsVisible;
		for (NaviItem item : subItems) {
			item.setVisible(visible);
			if (item.hasSubItems()) {
				item.showSubItemsIfExpanded(visible);
			}
		}
	}

	public Button getExpandCollapse() {
		return expandCollapse;
	}

	public String getText() {
		return text;
	}

	public Class<? extends Component> getNavigationTarget() {
		return navigationTarget;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Whether the view shown after the navigation is this item's target.
	 */
	public boolean isHighlighted(AfterNavigationEvent event) {
		if (navigationTarget == null) {
			return false;
		}
		// The active chain holds the view and its parent layouts, so a layout target stays
		// highlighted for every view inside it.
		return event.getActiveChain().stream().anyMatch(navigationTarget::isInstance);
	}
}
