/*
 * Builds the top bar as a column of two rows: a row with the menu button, a growing title, the
 * current view's action items and an avatar that opens a menu of dialogs and logout, and below it
 * a tab strip that is hidden while it has no tabs. Callers fill and clear titles, actions and tabs
 * through the setters, and reset returns everything to the empty state. When attached, the bar
 * asks the application configuration for its mode to decide whether the settings entry is shown.
 */
package com.calbetra.lujp.ui.layout.navigation;

import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.About;
import com.calbetra.lujp.ui.views.Settings;
import com.calbetra.lujp.ui.views.Support;
import com.calbetra.services.Services;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.avatar.Avatar;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.contextmenu.MenuItem;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.tabs.Tab;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.component.tabs.TabsVariant;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * The bar above the view: the menu button that toggles the navigation drawer, the view title, the
 * action items of the current view, the user's avatar with its menu, and below them optional tabs.
 */
public class AppBar extends FlexBoxLayout implements Loggable {

	private static final long serialVersionUID = 2683146474547290367L;

	private static final String CLASS_NAME = "app-bar";

	private final Button menuIcon;
	private final Span title;
	private final FlexBoxLayout actionItems;
	private final Avatar avatar;
	private final MenuItem settingsItem;
	private final Tabs tabs;
	/**
	 * Holds the registrations of listeners added through addTabSelectionListener, so that
	 * removeAllTabs can drop them along with the tabs.
	 */
	private final List<Registration> tabSelectionListeners = new ArrayList<>();

	public AppBar(String title) {
		super();
		addClassName(CLASS_NAME);
		// Column direction stacks the button row above the tabs row.
		setFlexDirection(FlexDirection.COLUMN);
		setWidthFull();

		menuIcon = new Button(VaadinIcon.MENU.create());
		menuIcon.addThemeVariants(ButtonVariant.LUMO_TERTIARY, ButtonVariant.LUMO_ICON);
		menuIcon.addClassName(CLASS_NAME + "__navi-icon");
		// The button has only an icon, so the aria-label gives screen readers its name.
		menuIcon.getElement().setAttribute("aria-label", getTranslation("appbar.navi.button"));

		this.title = new Span(title);
		this.title.addClassName(CLASS_NAME + "__title");

		actionItems = new FlexBoxLayout();
		actionItems.addClassName(CLASS_NAME + "__action-items");
		actionItems.setAlignItems(Alignment.CENTER);

		// The avatar shows the name of the user running the server JVM, or an empty name if that
		// property is missing.
		avatar = new Avatar(System.getProperty("user.name", ""));
		avatar.addClassName(CLASS_NAME + "__avatar");
		// Tabindex 0 lets the avatar take keyboard focus, since it is not a button.
		avatar.getElement().setAttribute("tabindex", "0");
		avatar.getElement().setAttribute("title", getTranslation("appbar.avatar.title"));

		final ContextMenu avatarMenu = new ContextMenu(avatar);
		avatarMenu.setOpenOnClick(true);
		avatarMenu.addItem(getTranslation("about.dialog.header"), e -> new About().open());
		// The settings item is kept in a field because its visibility is decided later, in
		// onAttach.
		settingsItem = avatarMenu.addItem(getTranslation("settings.dialog.title"), e -> new Settings().open());
		avatarMenu.addItem(getTranslation("support.dialog.header"), e -> new Support().open());
		// Navigates to the logout route only while the bar is attached to a UI; otherwise the
		// click does nothing.
		avatarMenu.addItem(getTranslation("appbar.avatar.logout"), e -> getUI().ifPresent(ui -> ui.navigate("logout")));

		final FlexBoxLayout container = new FlexBoxLayout(menuIcon, this.title, actionItems, avatar);
		container.addClassName(CLASS_NAME + "__container");
		container.setAlignItems(Alignment.CENTER);
		// The title grows into the free space, which pushes the action items and the avatar to the
		// right end.
		container.setFlexGrow(1, this.title);

		tabs = new Tabs();
		tabs.addClassName(CLASS_NAME + "__tabs");
		// Hidden until addTab adds the first tab, so a view without tabs shows no empty strip.
		tabs.setVisible(false);

		add(container, tabs);
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// the settings (tax cases path, proxy) concern the desktop program only
		boolean webtop = false;
		try {
			webtop = !Services.getInstance().getAppConfiguration().isWebMode();
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING,
					String.format("%s#onAttach: mode unknown, settings hidden", getClass().getSimpleName()), e);
		}
		// If the mode lookup threw, webtop is still false here, so the settings entry stays
		// hidden.
		settingsItem.setVisible(webtop);
	}

	public Button getMenuIcon() {
		return menuIcon;
	}

	public Component getAvatar() {
		return avatar;
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public String getTitle() {
		return title.getText();
	}

	public void addActionItem(Component component) {
		actionItems.add(component);
	}

	public void removeAllActionItems() {
		actionItems.removeAll();
	}

	public void addTab(Tab tab) {
		tabs.add(tab);
		// Each added tab makes the strip visible, including after removeAllTabs hid it.
		tabs.setVisible(true);
	}

	public Tab getSelectedTab() {
		return tabs.getSelectedTab();
	}

	public void setSelectedTab(Tab tab) {
		tabs.setSelectedTab(tab);
	}

	public Registration addTabSelectionListener(ComponentEventListener<Tabs.SelectedChangeEvent> listener) {
		final Registration registration = tabs.addSelectedChangeListener(listener);
		tabSelectionListeners.add(registration);
		return registration;
	}

	public void centerTabs() {
		tabs.addThemeVariants(TabsVariant.LUMO_CENTERED);
	}

	/**
	 * Removes the tabs together with the selection listeners added for them.
	 */
	public void removeAllTabs() {
		tabSelectionListeners.forEach(Registration::remove);
		tabSelectionListeners.clear();
		tabs.removeAll();
		// Centering is undone too, so the next view's tabs start with the default alignment.
		tabs.removeThemeVariants(TabsVariant.LUMO_CENTERED);
		tabs.setVisible(false);
	}

	/**
	 * Back to the initial state: no title, no action items, no tabs.
	 */
	public void reset() {
		setTitle("");
		// The menu button is shown again because callers get it through getMenuIcon and may have
		// hidden it.
		menuIcon.setVisible(true);
		removeAllActionItems();
		removeAllTabs();
	}
}
