/*
 * Builds the application's outer frame: a navigation drawer beside a column that holds a header,
 * the routed view and optional footers. Routed views are placed into that column. While attached,
 * it listens on its UI for events from views and wizards and answers them by changing the app bar,
 * the navigation menu, paginated tabs and a details drawer. Every registration goes into one list
 * that detach removes, and the details drawer state lives as attributes on the root element. A
 * before-unload component decides, from the current product and where the close came from, whether
 * to save, ask the user or close the window.
 */
package com.calbetra.lujp.ui;

import com.google.common.eventbus.Subscribe;
import com.calbetra.component.IFHasClose;
import com.calbetra.component.unloadobserver.IFBeforeUnload;
import com.calbetra.component.util.css.Overflow;
import com.calbetra.fk.C.A.WizardNavigationEvent;
import com.calbetra.fk.C.DialogTree;
import com.calbetra.fk.C.DialogNode;
import com.calbetra.component.dialog.IFAlertDescriptorConfirmDialog;
import com.calbetra.lujp.ui.csmngr.CaseManagerView;
import com.calbetra.lujp.ui.layout.components.DetailsDrawer;
import com.calbetra.lujp.ui.layout.components.DetailsDrawerChangeStateEvent;
import com.calbetra.lujp.ui.layout.components.DetailsDrawerForceOpenEvent;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.navigation.AppBar;
import com.calbetra.lujp.ui.layout.navigation.InitTabsInAppBarEvent;
import com.calbetra.lujp.ui.layout.navigation.NaviDrawer;
import com.calbetra.lujp.ui.layout.navigation.NaviItem;
import com.calbetra.lujp.ui.layout.navigation.NaviMenu;
import com.calbetra.lujp.ui.layout.navigation.PaginateTabs;
import com.calbetra.lujp.ui.layout.navigation.RemoveTabsInAppBarEvent;
import com.calbetra.lujp.ui.layout.navigation.RequestForAppBarEvent;
import com.calbetra.lujp.ui.layout.navigation.ResponseWithAppBarEvent;
import com.calbetra.lujp.ui.layout.navigation.TabBar;
import com.calbetra.lujp.ui.layout.navigation.UpdateSeletedTabInAppBarEvent;
import com.calbetra.lujp.ui.views.ExitCaseView;
import com.calbetra.lujp.ui.views.SplitViewFrameWizard;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.Services;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.data.CurrentProduct;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasElement;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dependency.JavaScript;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.dependency.NpmPackage;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.orderedlayout.FlexLayout;
import com.vaadin.flow.component.page.Viewport;
import com.vaadin.flow.component.tabs.Tabs;
import com.vaadin.flow.router.AfterNavigationEvent;
import com.vaadin.flow.router.AfterNavigationObserver;
import com.vaadin.flow.router.PreserveOnRefresh;
import com.vaadin.flow.router.RouterLayout;
import com.vaadin.flow.server.VaadinSession;
import com.vaadin.flow.shared.Registration;
import com.vaadin.flow.theme.Theme;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.logging.Level;

/**
 * The main view is a top-level placeholder for other views.
 */
@Theme(themeFolder = "lujp-theme")
@NpmPackage(value = "@polymer/iron-icons", version = "3.0.1")
@JsModule.Container({ @JsModule("@polymer/iron-icons/iron-icons.js"),
		@JsModule("@polymer/iron-icons/editor-icons.js"), @JsModule("@polymer/iron-icons/av-icons.js"),
		@JsModule("@polymer/iron-icons/image-icons.js") })
@JavaScript("./lujp-frontend/js/shared-scripts.js")
@Viewport("width=device-width, minimum-scale=1.0, initial-scale=1.0, user-scalable=yes")
@PreserveOnRefresh
public class MainLayout extends FlexBoxLayout
		implements RouterLayout, AfterNavigationObserver, Loggable, UIPresenter {

	private static final long serialVersionUID = -2778816181657096285L;

	// Prefix for this layout's class names; child containers add a suffix, as in "root__row" and
	// "root__view-container".
	private static final String CLASS_NAME = "root";

	private Div appHeaderOuter;
	private FlexBoxLayout row;
	private NaviDrawer naviDrawer;
	private FlexBoxLayout column;
	private Div appHeaderInner;
	private FlexBoxLayout viewContainer;
	private Div appFooterInner;
	private Div appFooterOuter;
	private TabBar tabBar;
	// Chooses the header mode: when true, a TabBar joins the app bar and navigation updates tabs;
	// when false, navigation only sets the app bar title.
	private boolean navigationTabs = false;
	private AppBar appBar;
	// Collects every registration made on attach, including the before-unload listener, so
	// onDetach can remove them; without that, a reattach would add a second copy of each handler.
	private List<Registration> listeners = new ArrayList<>();
	// True from the moment a missing-item check is queued until it runs; while true, further
	// events queue nothing.
	private boolean missingItemCheckPending;

	public MainLayout() {
		super();
		// Installed on the session each time a MainLayout is built, replacing any earlier handler.
		// The notification goes through ui.access so it runs under the session lock.
		VaadinSession.getCurrent().setErrorHandler((event) -> {
			getLogger().log(Level.SEVERE,
					"Uncaught UI exception:", event
							.getThrowable());
			getUI().ifPresent(ui -> ui.access(() -> {
				Notification.show("We are sorry, but an internal error occurred");
			}));
		});
		addClassName(CLASS_NAME);
		setBackgroundColor("var(--lumo-contrast-5pct)");
		setFlexDirection(FlexDirection.COLUMN);
		setSizeFull();
		// Order matters: initStructure creates the drawer and column that initNaviItems and
		// initHeadersAndFooters use.
		initStructure();
		initNaviItems();
		initHeadersAndFooters();
	}
	
	@Override
	public void showRouterLayoutContent(HasElement content) {
		// Routed views go into viewContainer, which sits in the column below the inner header and
		// above any inner footer.
		viewContainer.getElement().appendChild(content.getElement());
	}

	@Override
	public void afterNavigation(AfterNavigationEvent event) {
		if (navigationTabs) {
			afterNavigationWithTabs(event);
		} else {
			afterNavigationWithoutTabs(event);
		}
	}

	public NaviDrawer getNaviDrawer() {
		return naviDrawer;
	}

	private AppBar getAppBar() {
		return appBar;
	}

	// Finds the layout among the current UI's direct children by exact class, so a subclass
	// instance would not match; with no match Optional.get throws NoSuchElementException.
	public static MainLayout get() {
		return (MainLayout) UI.getCurrent().getChildren().filter(component -> component.getClass() == MainLayout.class)
				.findFirst().get();
	}

	// Reached through the Guava event bus once onAttach has registered this layout with the
	// listener registry; it moves the UI to the location carried by the event.
	@Subscribe
	public void onWizardNavigation(WizardNavigationEvent event) {
		getUI().get().navigate(event.getLocation());
	}

	// Rebuilds the menu from scratch: removeAll drops every item, then the case manager entry is
	// added with a translated label. Returning the menu lets updateNaviItems append wizard pages
	// after this base item.
	private NaviMenu initNaviItems() {
		NaviMenu naviMenu = getNaviDrawer().getMenu();

		naviMenu.removeAll();

		Icon caseMngrIcon = new Icon(VaadinIcon.RECORDS);
		caseMngrIcon.setColor("#248bcd");
		naviMenu.addNaviItem(caseMngrIcon, getTranslation("navi.casemngr", new Object[] {}), CaseManagerView.class);
		
		return naviMenu;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void updateNaviItems(SplitViewFrameWizard wizard, DialogTree dialogTree) {
		NaviMenu naviMenu = initNaviItems();
		
		// Each root of the dialog tree is handed to the wizard with a null parent, after the
		// single base item.
		for(DialogNode pageTree : dialogTree.getRoots()) {
			wizard.addNaviItem(naviMenu, pageTree, null);
		}
	}
	
	
	
	// Clicks the expand toggle of each item that has a hidden sub item whose id equals the active
	// view. Visible sub items are never compared, and a sub item without an id makes getId().get()
	// throw.
	private void expandCategory(String activeView) {
		for(NaviItem item : getNaviDrawer().getMenu().getNaviItems()) {
			if(item.hasSubItems()) {
				for(NaviItem subItem : item.getSubItems()) {
					if(!subItem.isVisible()) {
						if(activeView.equals(subItem.getId().get())) {
							item.getExpandCollapse().click();
						}
					}
				}
			}
		}
	}
	
	// Adds one app bar tab per key of the pagination's tab-to-page map and shows the matching page
	// on each selection change. It also shows it once right away, so a page appears before any
	// click.
	private void initPaginateTabs(PaginateTabs paginateTabs) {
		AppBar appBar = getAppBar();
		paginateTabs.getTabsToPages().keySet().forEach(tab -> appBar.addTab(tab));
		appBar.addTabSelectionListener((event) -> {
			paginateTabs.showTab(appBar);
		});
		paginateTabs.showTab(appBar);
		appBar.centerTabs();
	}

	private void updatePaginateTabs(PaginateTabs paginateTabs, String componentId) {
		// Passes the id of the component to focus so the pagination can select the tab holding it.
		paginateTabs.updateSelectedTab(getAppBar(), componentId);
	}

	private void updateBrandExpression(String brandExpression) {
		naviDrawer.getBrandExpression().updateTitle(brandExpression);
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// Registers this layout with the listener registry so its @Subscribe method receives
		// WizardNavigationEvent; onDetach unregisters it.
		Services.getInstance().getListenerRegistry().register(this);
		addBeforeUnloadObserver(attachEvent.getUI());
		// Lets code without a reference to this layout obtain the app bar: it fires a request on
		// the UI, and this handler fires the answer back on the same UI.
		getListeners().add(ComponentUtil.addListener(getUI().get(), RequestForAppBarEvent.class, (event) -> {
			ComponentUtil.fireEvent(getUI().get(), new ResponseWithAppBarEvent(this, false, getAppBar()));
		}));
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), ResetAppBarEvent.class, (event) -> {
			getAppBar().reset();
		}));
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), UpdateViewTitleEvent.class, (event) -> {
			getAppBar().setTitle(event.getViewTitle());
		}));
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), InitNaviItemsEvent.class, (event) -> {
			initNaviItems();
		}));
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), UpdateNaviItemsEvent.class, (event) -> {
			// The event source is the SplitViewFrameWizard that fired it.
			// Its page trees are added after the menu has been reset to its base items.
			updateNaviItems(event.getSource(), event.getDialogTree());
		}));	
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), HandleMissingCurrentActiveItemEvent.class, (event) -> {
			// asked once per round trip and not again while asked: every model change of one edit fires the event
			if (!missingItemCheckPending && attachEvent.getUI().getChildren().noneMatch(IFAlertDescriptorConfirmDialog.class::isInstance)) {
				// Reaching here means no check is queued and no IFAlertDescriptorConfirmDialog is
				// a direct child of the UI. The check is deferred to beforeClientResponse so it
				// sees the model after the whole request has been handled.
				missingItemCheckPending = true;
				attachEvent.getUI().beforeClientResponse(this, context -> {
					// The flag is cleared before the handler runs, so an event fired from inside
					// the handler can queue a new check.
					missingItemCheckPending = false;
					event.getSource().handleMissingCurrentActiveItem(getNaviDrawer().getMenu());
				});
			}
		}));
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), ExpandCategoryEvent.class, (event) -> {
			expandCategory(event.getActiveView());
		}));	
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), UpdateActionItemInAppBarEvent.class, (event) -> {
			// The current details drawer type, or "na", is passed to the source along with the app
			// bar.
			event.getSource().updateActionItemInAppBar(event.getDialogTree(), getAppBar(), getDetailsDrawerType());
		}));	
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), DetailsDrawerChangeStateEvent.class, (event) -> {
			changeStateDetailsDrawer(event.getSource(), event.getType());
		}));	
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), DetailsDrawerForceOpenEvent.class, (event) -> {
			forceOpenDetailsDrawer(event.getSource(), event.getType());
		}));	
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), InitTabsInAppBarEvent.class, (event) -> {
			initPaginateTabs(event.getSource());
		}));	
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), UpdateSeletedTabInAppBarEvent.class, (event) -> {
			updatePaginateTabs(event.getSource(), event.getComponentToFocus());
		}));	
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), RemoveTabsInAppBarEvent.class, (event) -> {
			getAppBar().removeAllTabs();
		}));	
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), UpdateBranchExpressionEvent.class, (event) -> {
			updateBrandExpression(event.getBranchExpression());
		}));
		getListeners().add(ComponentUtil.addListener(attachEvent.getUI(), SetAppHeaderOuterEvent.class, (event) -> {
			setAppHeaderOuter(event.getComponentToSet());
			
		}));
		
	}

	@Override
	protected void onDetach(DetachEvent detachEvent) {
		// Removing and clearing the registrations lets the next onAttach start from an empty list.
		getListeners().forEach(Registration::remove);
		getListeners().clear();
		// The buffer copy only happens when the UI has a current product and is detached without
		// closing. For example, with buffer keys 3 and 7 and UI 3 detaching, key 7 then maps to
		// the same ApplicationService as key 3.
		if (Services.forUI(detachEvent.getUI().getUIId()).getCurrentProduct().isPresent()
				&& !detachEvent.getUI().isClosing()) {
			// copy the closing UI's buffered entry to the latest buffer key
			Integer uiIdClosing = detachEvent.getUI().getUIId();
			@SuppressWarnings("unchecked")
			ConcurrentSkipListMap<Integer, ApplicationService> uiBuffer = (ConcurrentSkipListMap<Integer, ApplicationService>) detachEvent
					.getUI().getSession().getAttribute("UI_BUFFER");
			uiBuffer.put(uiBuffer.lastKey(), uiBuffer.get(uiIdClosing));
		}
		// Removes the direct child whose id is "if-beforeunload"; children without an id never
		// match.
		getChildren().filter(component -> component.getId().isPresent() ? component.getId().get().equals("if-beforeunload")
				: false).findFirst().ifPresent(component -> component.getElement().removeFromParent());
		// Any failure to unregister is swallowed so super.onDetach still runs.
		try {
			Services.forUI(detachEvent.getUI().getUIId()).getListenerRegistry().unregister(this);

		} catch (Exception e) {
			// keep quiet
		}
		super.onDetach(detachEvent);
	}

	@SuppressWarnings("unchecked")
	private final void addBeforeUnloadObserver(UI ui) {
		IFBeforeUnload beforeUnload = new IFBeforeUnload();
		getListeners()
				.add(beforeUnload.addBeforeUnloadListener((event) -> {
							closeOpenedOverlays(event.getSource().getUI().get());
							Optional<CurrentProduct> currentProduct = Services.forUI(event.getSource().getUI().get().getUIId())
									.getCurrentProduct();
							if (currentProduct.isPresent() && event.isFromWebtop()) {
								if (currentProduct.get().isDirty()) {
									ExitCaseView exitCaseView = new ExitCaseView();
									exitCaseView.addConfirmListener((confirmEvent) -> {
										// Confirm saves through updateCurrentProduct and logs the
										// result; the window close is sent whether or not the save
										// threw, because the exception is caught before
										// sendSyncCloseWindow.
										try {
											updateCurrentProduct(Services.forUI(event.getSource().getUI().get().getUIId()));
											getLogger().log(Level.INFO,
													String.format("%s#saveProductOnWindowClose: product saved on window close",
															getClass().getSimpleName()));
										} catch (Exception e) {
											getLogger().log(Level.SEVERE, String.format(
													"%s#saveProductOnWindowClose: error saving product on window close",
													getClass().getSimpleName()), e);
										}
										beforeUnload.sendSyncCloseWindow();
										exitCaseView.close();
									});
									// Reject closes the window without saving.
									exitCaseView.addRejectListener((rejectEvent) -> {
										beforeUnload.sendSyncCloseWindow();
										exitCaseView.close();
									});
									exitCaseView.open();
								} else {
									beforeUnload.sendSyncCloseWindow();
								}
							} else if (currentProduct.isPresent() && !event.isFromWebtop()) {
								try {
									updateCurrentProduct(Services.forUI(event.getSource().getUI().get().getUIId()));
									getLogger().log(Level.INFO,
											String.format("%s#saveProductOnWindowClose: product saved on window close",
													getClass().getSimpleName()));
								} catch (Exception e) {
									getLogger().log(Level.SEVERE, String.format(
											"%s#saveProductOnWindowClose: error saving product on window close",
											getClass().getSimpleName()), e);
								}
							} else if (!currentProduct.isPresent() && event.isFromWebtop()) {
								// no product to save, close right away
								beforeUnload.sendSyncCloseWindow();
							} else {
								// no product and not closed from the webtop: nothing to do
								return;
							}
						}));
		// Attaching the component under this layout's element puts it in the page; onDetach
		// removes it again by id.
		this.getElement().appendChild(beforeUnload.getElement());
	}

	// Builds root > row > [naviDrawer, column > viewContainer]. Flex grow 1 on row, column and
	// viewContainer lets the view take all space the drawer and headers leave, and hidden overflow
	// clips content at each level.
	private void initStructure() {
		naviDrawer = new NaviDrawer();

		viewContainer = new FlexBoxLayout();
		viewContainer.addClassName(CLASS_NAME + "__view-container");
		viewContainer.setOverflow(Overflow.HIDDEN);

		column = new FlexBoxLayout(viewContainer);
		column.addClassName(CLASS_NAME + "__column");
		column.setFlexDirection(FlexDirection.COLUMN);
		column.setFlexGrow(1, viewContainer);
		column.setOverflow(Overflow.HIDDEN);

		row = new FlexBoxLayout(naviDrawer, column);
		row.addClassName(CLASS_NAME + "__row");
		row.setFlexGrow(1, column);
		row.setOverflow(Overflow.HIDDEN);

		add(row);
		setFlexGrow(1, row);
	}

	@SuppressWarnings("unchecked")
	private void initHeadersAndFooters() {
		appBar = new AppBar("");
		appBar.getMenuIcon().addClickListener((event) -> {
			getNaviDrawer().toggle();
		});
		if (navigationTabs) {
			tabBar = new TabBar();
			UIUtils.setTheme("dark", tabBar);
			tabBar.getMenuIcon().addClickListener((event) -> {
				getNaviDrawer().toggle();
			});
			for (NaviItem naviItem : naviDrawer.getMenu().getNaviItems()) {
				// A shift left click (button 0) opens the item as a closable tab and selects it;
				// listeners attach only to the items in the menu at this point.
				naviItem.addClickListener((event) -> {
					if (event.getButton() == 0 && event.isShiftKey()) {
						tabBar.setSelectedTab(tabBar.addClosableTab(naviItem.getText(), naviItem.getNavigationTarget()));
					}
				});
			}

			appBar.getAvatar().setVisible(false);

			setAppHeaderInner(tabBar, appBar);
		} else {
			UIUtils.setTheme("dark", appBar);
			setAppHeaderInner(appBar);
		}
	}

	private final FlexLayout getContentFooterInner() {
		return new FlexLayout();
	}

	// Created on first use and inserted at index 0 of the root, above the row that holds the
	// drawer; later calls replace its content. Driven by SetAppHeaderOuterEvent.
	private void setAppHeaderOuter(Component... components) {
		if (appHeaderOuter == null) {
			appHeaderOuter = new Div();
			appHeaderOuter.addClassName("app-header-outer");
			getElement().insertChild(0, appHeaderOuter.getElement());
		}
		appHeaderOuter.removeAll();
		appHeaderOuter.add(components);
	}

	// Inserted on first use at index 0 of column, so it stays above viewContainer; each call
	// replaces the previous components.
	private void setAppHeaderInner(Component... components) {
		if (appHeaderInner == null) {
			appHeaderInner = new Div();
			appHeaderInner.addClassName("app-header-inner");
			column.getElement().insertChild(0, appHeaderInner.getElement());
		}
		appHeaderInner.removeAll();
		appHeaderInner.add(components);
	}

	// Inserted at the column's current child count, which places it after viewContainer as the
	// last child.
	private void setAppFooterInner(Component... components) {
		if (appFooterInner == null) {
			appFooterInner = new Div();
			appFooterInner.addClassName("app-footer-inner");
			column.getElement().insertChild(column.getElement().getChildCount(), appFooterInner.getElement());
		}
		appFooterInner.removeAll();
		appFooterInner.add(components);
	}

	// Appended as the root's last child, below the row.
	private void setAppFooterOuter(Component... components) {
		if (appFooterOuter == null) {
			appFooterOuter = new Div();
			appFooterOuter.addClassName("app-footer-outer");
			getElement().insertChild(getElement().getChildCount(), appFooterOuter.getElement());
		}
		appFooterOuter.removeAll();
		appFooterOuter.add(components);
	}

	// When the tab bar already has tabs, the active item's tab is updated as selected; otherwise
	// its tab is added as the first one. The app bar menu icon is hidden because the tab bar
	// carries its own toggle.
	private void afterNavigationWithTabs(AfterNavigationEvent event) {
		NaviItem activeItem = getActiveItem(event);
		if (activeItem == null) {
			if (tabBar.getTabCount() == 0) {
			}
		} else if (tabBar.getTabCount() > 0) {
			tabBar.updateSelectedTab(activeItem.getText(), activeItem.getNavigationTarget());
		} else {
			tabBar.addClosableTab(activeItem.getText(), activeItem.getNavigationTarget());
		}
		appBar.getMenuIcon().setVisible(false);
	}

	// Returns the first item, in getNaviItems order, that reports itself highlighted for this
	// navigation, or null when none does.
	private NaviItem getActiveItem(AfterNavigationEvent event) {
		for (NaviItem item : naviDrawer.getMenu().getNaviItems()) {
			if (item.isHighlighted(event)) {
				return item;
			}
		}
		return null;
	}

	private void afterNavigationWithoutTabs(AfterNavigationEvent event) {
		NaviItem activeItem = getActiveItem(event);
		// With no highlighted item, the previous title stays.
		if (activeItem != null) {
			getAppBar().setTitle(activeItem.getText());
		}
	}

	// The drawer type is kept as an attribute on the root element, and "na" stands for no type
	// when the attribute is absent.
	private String getDetailsDrawerType() {
		String type;
		if ((type = getElement().getAttribute("details-drawer-type")) != null) {
			return type;
		}
		return "na";
	}

	// Vaadin's boolean setAttribute sets an empty attribute for true and removes it for false, so
	// isDetailsDrawerOpen can test presence alone.
	private void cacheDetailsDrawerStatusOpen(boolean status) {
		getElement().setAttribute("details-drawer-open", status);
	}

	private void cacheDetailsDrawerType(String type) {
		getElement().setAttribute("details-drawer-type", type);
	}

	private boolean isDetailsDrawerOpen() {
		return getElement().hasAttribute("details-drawer-open");
	}

	private void forceOpenDetailsDrawer(DetailsDrawer detailsDrawer, String type) {
		cacheDetailsDrawerType(type);
		cacheDetailsDrawerStatusOpen(true);
		detailsDrawer.show();
	}

	// Acts as a toggle per type. For example, with type "notes" stored and open, an event for
	// "notes" hides the drawer and resets the type to "na". Any other combination, such as "notes"
	// open and an event for "filter", shows the drawer and stores the event's type.
	private void changeStateDetailsDrawer(DetailsDrawer detailsDrawer, String type) {
		if (getDetailsDrawerType().equals(type) && isDetailsDrawerOpen()) {
			cacheDetailsDrawerType("na");
			cacheDetailsDrawerStatusOpen(false);
			detailsDrawer.hide();
		} else if (getDetailsDrawerType().equals(type) && !isDetailsDrawerOpen()) {
			cacheDetailsDrawerType(type);
			cacheDetailsDrawerStatusOpen(true);
			detailsDrawer.show();
		} else if (!getDetailsDrawerType().equals(type) && isDetailsDrawerOpen()) {
			cacheDetailsDrawerType(type);
			cacheDetailsDrawerStatusOpen(true);
			detailsDrawer.show();
		} else if (!getDetailsDrawerType().equals(type) && !isDetailsDrawerOpen()) {
			cacheDetailsDrawerType(type);
			cacheDetailsDrawerStatusOpen(true);
			detailsDrawer.show();
		}
	}

	// Closes direct UI children that implement IFHasClose, in stream order. Any exception is
	// swallowed so the unload handling that calls this continues.
	private final void closeOpenedOverlays(UI ui) {
		try {
		ui.getChildren().filter(component -> component instanceof IFHasClose).forEachOrdered(component -> {
			((IFHasClose) component).close();
		});
		} catch (Exception e) {
			// keep quiet
		}
	}
	
	private final List<Registration> getListeners() {
		return listeners;
	}

}
