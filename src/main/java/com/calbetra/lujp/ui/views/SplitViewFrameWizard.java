/*
 * Builds the wizard page that shows a navigation menu of dialog steps, an app bar holding a
 * problem-count badge and an Info button, and a right-hand drawer that opens from those buttons.
 * On attach it registers with the listener registry and fires UI events that rebuild the
 * navigation items and the app-bar actions. Model change and model replacement notifications fire
 * the same events again and refresh the page metadata. Routing hooks send the user home when no
 * current case is open, offer to save a dirty case before leaving for the case manager, and focus
 * a component named in the optional URL parameter.
 */
package com.calbetra.lujp.ui.views;

import com.google.common.eventbus.Subscribe;
import com.calbetra.B.ListHelper;
import com.calbetra.component.IFComponentUtil;
import com.calbetra.component.badge.Badge;
import com.calbetra.component.badge.BadgeColor;
import com.calbetra.component.badge.BadgeShape;
import com.calbetra.component.badge.BadgeSize;
import com.calbetra.component.dialog.IFAlertDescriptorConfirmDialog;
import com.calbetra.component.util.css.Overflow;
import com.calbetra.component.util.lumo.LumoTextColor;
import com.calbetra.fk.A.ModelReplacedEvent;
import com.calbetra.fk.B.D.ModelTranslations;
import com.calbetra.fk.B.O.WizardStep;
import com.calbetra.fk.C.A.GoToDialogRequest;
import com.calbetra.fk.C.DialogTree;
import com.calbetra.fk.impl.C.AlertDescriptor;
import com.calbetra.lujp.ui.ExpandCategoryEvent;
import com.calbetra.lujp.ui.HandleMissingCurrentActiveItemEvent;
import com.calbetra.lujp.ui.UIPresenter;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.UpdateActionItemInAppBarEvent;
import com.calbetra.lujp.ui.UpdateBranchExpressionEvent;
import com.calbetra.lujp.ui.UpdateNaviItemsEvent;
import com.calbetra.lujp.ui.UpdateViewTitleEvent;
import com.calbetra.lujp.ui.csmngr.CaseManagerView;
import com.calbetra.lujp.ui.layout.components.DetailsDrawer;
import com.calbetra.lujp.ui.layout.components.DetailsDrawerChangeStateEvent;
import com.calbetra.lujp.ui.layout.components.DetailsDrawerForceOpenEvent;
import com.calbetra.lujp.ui.layout.components.DetailsDrawerHeader;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.components.FooterClose;
import com.calbetra.lujp.ui.layout.components.FooterWizardNavigation;
import com.calbetra.lujp.ui.layout.navigation.AppBar;
import com.calbetra.lujp.ui.layout.navigation.NaviItem;
import com.calbetra.lujp.ui.layout.navigation.NaviMenu;
import com.calbetra.lujp.ui.layout.size.Horizontal;
import com.calbetra.lujp.ui.layout.size.Vertical;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.CurrentProduct;
import com.calbetra.services.pagetitle.HasProvidedPageTitle;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.Focusable;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.FlexLayout;
import com.vaadin.flow.router.AfterNavigationEvent;
import com.vaadin.flow.router.AfterNavigationObserver;
import com.vaadin.flow.router.BeforeEnterEvent;
import com.vaadin.flow.router.BeforeEvent;
import com.vaadin.flow.router.BeforeLeaveEvent;
import com.vaadin.flow.router.BeforeLeaveObserver;
import com.vaadin.flow.router.HasUrlParameter;
import com.vaadin.flow.router.OptionalParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Stream;

public class SplitViewFrameWizard extends SplitViewFrame
    implements HasProvidedPageTitle, AfterNavigationObserver, BeforeLeaveObserver, HasUrlParameter<String>, ViewContentLayout,
        UIPresenter {

  private static final long serialVersionUID = -3881134093421034070L;

  /**
   * Maximum width read by ViewContentLayout for table content, letting it fill the whole frame.
   */
  protected static final String MAX_WIDTH_CONTENT_TABLE = "100%";

  /**
   * Maximum width read by ViewContentLayout for content without a table, so forms stay narrower on
   * wide screens.
   */
  protected static final String MAX_WIDTH_CONTENT_NOTABLE = "60em";

  protected static final String MIN_WIDTH_2_COLUMNS = "200px";

  protected static final String MIN_WIDTH_4_COLUMNS = "400px";

  protected static final String COLUMN_SPAN = "2";

  /**
   * Keys for the shared translations that label the confirm dialog's buttons.
   */
  private static final String COMMON_OK = "common.ok";
  private static final String COMMON_CANCEL = "common.cancel";

  /**
   * Holds the drawer most recently built by createInfoDrawer or createEGPDrawer; click and close
   * listeners read the field when they run, so they always act on the latest drawer.
   */
  private DetailsDrawer detailsDrawer;
  private DetailsDrawerHeader detailsDrawerHeader;

  /**
   * Id taken from the optional URL parameter; afterNavigation marks the component with this id
   * invalid and focuses it.
   */
  private String componentToFocus;

  public SplitViewFrameWizard() {
    super();
    // The wizard footer gets the current route value, which may be empty.
    setViewFooter(new FooterWizardNavigation(getRouteValue()));
  }

  @Override
  protected void onAttach(final AttachEvent attachEvent) {
    super.onAttach(attachEvent);
    // The same empty DialogTree is given to both events, fired in this order, so any counts
    // recorded while the navigation items are rebuilt reach the app-bar update that reads them.
    final DialogTree errorStatus = new DialogTree();
    ComponentUtil.fireEvent(attachEvent.getUI(), new UpdateNaviItemsEvent(this, false, errorStatus));
    ComponentUtil.fireEvent(attachEvent.getUI(), new UpdateActionItemInAppBarEvent(this, false, errorStatus));
    updateBrandExpression();
    // Registering makes the @Subscribe handlers below receive model change and model replacement
    // notifications while the view is attached.
    Services.getInstance().getListenerRegistry().register(this);
  }

  @Override
  protected void onDetach(DetachEvent detachEvent) {
    // Unregisters through the registry of this UI; any exception is ignored so that super.onDetach
    // still runs.
    try {
      Services.forUI(detachEvent.getUI().getUIId()).getListenerRegistry().unregister(this);
    }
    catch (Exception e) {
      // ignore
    }
    super.onDetach(detachEvent);
  }

  /**
   * Rebuilds the app-bar actions from the counts in errorStatus. openOnAttach names a drawer,
   * "info" or "egp", to open at once.
   */
  public void updateActionItemInAppBar(DialogTree errorStatus, AppBar appBar, String openOnAttach) {
    appBar.removeAllActionItems();

    // The model flag hasNoError ignores warnings. For example, 0 errors, 0 dialog errors and 2
    // warnings set it true, while the badge below still shows 2.
    int egpOrErrorCount = errorStatus.getErrorCount() + errorStatus.getDialogErrorCount();
    new com.calbetra.fk.A.ModelValueAccessor() {}.setModelValue(Services.getInstance().getCurrentModel(), "hasNoError", egpOrErrorCount == 0);

    // Badge number including warnings. For example, 1 error, 1 dialog error and 3 warnings give 5.
    // At 0 no badge is added.
    int egpErrorCount = egpOrErrorCount + errorStatus.getWarningCount();
    Badge egpBadge;

    if (egpErrorCount > 0) {
      egpBadge = createEGPBadge(egpErrorCount, openOnAttach);
      appBar.addActionItem(egpBadge);
    }
    // The Info button is always added, after the badge when there is one, so the badge comes
    // first.
    appBar.addActionItem(createInfoButton(openOnAttach));
  }

  private Badge createInfoButton(String openOnAttach) {
    Badge infoButton = new Badge("Info", BadgeColor.NORMAL_PRIMARY, BadgeSize.S, BadgeShape.NORMAL);
    // A click rebuilds the info drawer and then fires a change-state event for it. The drawer must
    // be built first because the event reads the detailsDrawer field.
    infoButton.addClickListener(event -> {
      setViewDetails(createInfoDrawer());
      this.getUI().ifPresent(ui -> ComponentUtil.fireEvent(ui,
          new DetailsDrawerChangeStateEvent(detailsDrawer, false, "info")));
    });
    // Unlike a click, this opens the drawer during app-bar construction by firing a force-open
    // event rather than a change-state one.
    if ("info".equals(openOnAttach)) {
      setViewDetails(createInfoDrawer());
      this.getUI().ifPresent(ui -> ComponentUtil.fireEvent(ui,
          new DetailsDrawerForceOpenEvent(detailsDrawer, false, "info")));
    }
    return infoButton;
  }

  /**
   * Mirrors createInfoButton but opens the problem drawer under the key "egp". The parameter
   * receives the combined error and warning count.
   */
  private Badge createEGPBadge(int egpOrErrorCount, String openOnAttach) {
    Badge egpBadge = new Badge(String.valueOf(egpOrErrorCount), BadgeColor.ERROR_PRIMARY, BadgeSize.S,
        BadgeShape.NORMAL);
    egpBadge.addClickListener(event -> {
      setViewDetails(createEGPDrawer());
      this.getUI().ifPresent(ui -> ComponentUtil.fireEvent(ui,
          new DetailsDrawerChangeStateEvent(detailsDrawer, false, "egp")));
    });
    if ("egp".equals(openOnAttach)) {
      setViewDetails(createEGPDrawer());
      this.getUI().ifPresent(ui -> ComponentUtil.fireEvent(ui,
          new DetailsDrawerForceOpenEvent(detailsDrawer, false, "egp")));
    }
    return egpBadge;
  }

  /**
   * Opens a confirm dialog when the wizard's active step has an id that is not among the menu
   * items' ids. It does nothing when the menu has no ids or no step is active. The dialog carries
   * a request to go to the first id found in the menu.
   */
  public void handleMissingCurrentActiveItem(NaviMenu naviMenu) {
    List<String> dialogIds = getNaviDialogIds(naviMenu);
    if (!ListHelper.isNullOrEmpty(dialogIds)) {
      String activeDialogId = getActiveDialogId();

      // If the current active wizard step is not among the known navigation ids,
      // the user is asked to move to the first known one.
      if ((activeDialogId != null)) {
        if (!dialogIds.contains(activeDialogId)) {
          IFAlertDescriptorConfirmDialog confirmDialog = createConfirmDialog("problem.missingCurrentActiveItem", new GoToDialogRequest(dialogIds.get(0)));
          confirmDialog.open();
        }
      }
    }
  }

  private List<String> getNaviDialogIds(NaviMenu naviMenu) {
    // Only children that carry an id are collected. addNaviItem gives ids only to items with a
    // registered route.
    Stream<Component> naviItems = IFComponentUtil.getAllChildren(naviMenu).filter(item -> item.getId().isPresent());

    ArrayList<String> naviItemIds = new ArrayList<>();
    naviItems.forEach((c) -> naviItemIds.add(c.getId().get()));
    return naviItemIds;
  }

  /**
   * Builds a question alert whose title is translated from the given key. Button 0 (OK) is both
   * the default and the only confirm button, and button 1 is Cancel. The event object is handed to
   * the dialog unchanged.
   */
  private IFAlertDescriptorConfirmDialog createConfirmDialog(String title, Object event) {
    ApplicationService services = Services.getInstance();
    ModelTranslations translations = services.getCurrentModel().getTranslations();
    String ok = translations.getCommonText(getLocale(), COMMON_OK);
    String cancel = translations.getCommonText(getLocale(), COMMON_CANCEL);

    String alertTitle = translations.getText(getLocale(), title);

    AlertDescriptor confirmDescriptor = new AlertDescriptor(com.calbetra.fk.B.C.AlertType.QUESTION, alertTitle);
    confirmDescriptor.setDefaultButton(0);
    confirmDescriptor.setConfirmButtons(new Integer[] { 0 });
    confirmDescriptor.setButtonLabels(new String[] { ok, cancel });

    return new IFAlertDescriptorConfirmDialog(confirmDescriptor, event);
  }

  /**
   * Returns null when there is no current product or the "wizard.main" wizard reports no active
   * step for its main transient model.
   */
  private String getActiveDialogId() {
    String dialogId = null;
    Optional<CurrentProduct> product = Services.getInstance().getCurrentProduct();
    if (product.isPresent()) {
      com.calbetra.fk.B.K.WizardController wizardController = product.get().getWizardController("wizard.main");
      WizardStep activeStep = wizardController.getWizard().getActiveStep(wizardController.getMainTransientModel());
      dialogId = activeStep != null ? activeStep.getId() : null;
    }
    return dialogId;
  }

  /**
   * Adds one menu item for the node and then recurses through its children, so the whole subtree
   * is added depth first. Top-level items get a status icon. Child items get none and start
   * hidden.
   */
  public void addNaviItem(NaviMenu menu, com.calbetra.fk.C.DialogNode element, NaviItem parent) {
    Icon icon = getItemIcon(element);
    String routeId = element.getId();
    // A node without an id, or whose id has no registered route, gets an item with a null target.
    // That item receives no id and no click listener, but its children are still added under it.
    Optional<Class<? extends Component>> registeredRoute = routeId != null ? getRegisteredRoute(routeId) : Optional.empty();
    Class<? extends Component> targetView = registeredRoute.isPresent() ? registeredRoute.get() : null;

    NaviItem item;
    String dialogTitle = element.getTitle();
    if (parent == null) {
      item = menu.addNaviItem(icon, dialogTitle, targetView);
    }
    else {
      item = menu.addNaviItem(parent, dialogTitle, targetView);
      item.setVisible(false);
    }
    if (targetView != null) {
      item.setId(routeId);
      // Items with a route post a GoToDialogRequest for their id through the listener registry
      // when clicked.
      item.addClassNames("navi-item_noLinkAction");
      item.addClickListener(e -> {
        Component target = e.getSource();
        if (target.getId().isPresent()) {
          Services.getInstance().getListenerRegistry().post(new GoToDialogRequest(target.getId().get()));
        }
      });
    }

    if (!element.getChildren().isEmpty()) {
      for (com.calbetra.fk.C.DialogNode child : element.getChildren()) {
        addNaviItem(menu, child, item);
      }
    }
  }

  /**
   * Starts with a check-circle icon that is green when the node is complete and transparent
   * otherwise. A red close-circle icon replaces it when the node or any direct child has entries.
   * Grandchildren are not checked. For example, a complete node whose child has one entry shows
   * the red icon.
   */
  private Icon getItemIcon(com.calbetra.fk.C.DialogNode element) {
    Icon icon;
    icon = VaadinIcon.CHECK_CIRCLE.create();
    if (element.isComplete()) {
      icon.setColor(LumoTextColor.SUCCESS.getValue());
    }
    else {
      icon.setColor("transparent");
    }
    if (element.getEntries().size() > 0) {
      icon = VaadinIcon.CLOSE_CIRCLE.create();
      icon.setColor(LumoTextColor.ERROR.getValue());
    }

    if (!element.getChildren().isEmpty()) {
      for (com.calbetra.fk.C.DialogNode child : element.getChildren()) {
        if (child.getEntries().size() > 0) {
          icon = VaadinIcon.CLOSE_CIRCLE.create();
          icon.setColor(LumoTextColor.ERROR.getValue());
        }
      }
    }
    return icon;
  }

  /**
   * Replaces both drawer fields with a fresh problem drawer. Its close button fires a change-state
   * event for the drawer stored in the field when clicked.
   */
  private DetailsDrawer createEGPDrawer() {
    detailsDrawer = new DetailsDrawer(DetailsDrawer.Position.RIGHT);

    detailsDrawerHeader = new DetailsDrawerHeader(getTranslation("egpTitle"));
    detailsDrawer.setHeader(detailsDrawerHeader);
    detailsDrawer.setContent(new EgpDrawerContent());
    FooterClose footer = new FooterClose();
    footer.addCloseListener(e -> this.getUI().ifPresent(ui -> ComponentUtil.fireEvent(ui,
        new DetailsDrawerChangeStateEvent(detailsDrawer, false, "egp"))));
    detailsDrawer.setFooter(footer);

    return detailsDrawer;
  }

  /**
   * Replaces both drawer fields with a fresh info drawer whose text is translated from the route
   * value. With no route value, the drawer has only a header and footer.
   */
  private DetailsDrawer createInfoDrawer() {
    detailsDrawer = new DetailsDrawer(DetailsDrawer.Position.RIGHT);

    detailsDrawerHeader = new DetailsDrawerHeader(getModelViewTitle(getLocale()));
    detailsDrawer.setHeader(detailsDrawerHeader);
    Optional<String> routeValue = getRouteValue();
    if (routeValue.isPresent()) {
      String key = routeValue.get();
      try {
        com.calbetra.fk.B.D.TransientModel context = Services.getInstance().getCurrentModel();
        // When the model has a type value, the key is prefixed with it. For example, type "home"
        // and route "address" give the key "home.address".
        String caseType = (String) context.getValueEntity(context.getPath("X_ModelType", context.getRoot())).getValue();
        if (caseType != null) {
          key = String.format("%s.%s", caseType, key);
        }
      }
      catch (com.calbetra.fk.B.R.UnresolvedPathException e) {
        getLogger().log(Level.WARNING,
                String.format("%s#createInfoDrawer: Couldn't determine type of case from the model.",
                        this.getClass().getSimpleName()), e);
      }
      String infoMsg = getTranslation(key);
      FlexBoxLayout wrapper = new FlexBoxLayout();
      wrapper.setFlexDirection(FlexLayout.FlexDirection.COLUMN);
      wrapper.setPadding(Horizontal.RESPONSIVE_M, Vertical.M);
      wrapper.setAlignItems(FlexComponent.Alignment.START);
      wrapper.setOverflow(Overflow.AUTO);
      // Wrapping the text in a div gives Html the single root element it needs, whatever the
      // translation contains.
      wrapper.add(new Html("<div>".concat(infoMsg).concat("</div>")));
      detailsDrawer.setContent(wrapper);
    }
    FooterClose footer = new FooterClose();
    footer.addCloseListener(
        e -> this.getUI().ifPresent(ui -> ComponentUtil.fireEvent(ui, new DetailsDrawerChangeStateEvent(detailsDrawer, false, "info"))));
    detailsDrawer.setFooter(footer);

    return detailsDrawer;
  }

  protected final DetailsDrawer getDetailsDrawer() {
    return detailsDrawer;
  }

  /**
   * Hook for subclasses. afterNavigation calls it only when a component id was passed, before
   * searching for that component.
   */
  protected void onAfterNavigation() {}

  @Subscribe
  public void onModelChange(com.calbetra.fk.impl.M.ModelChangedEvent modelChanged) {
    this.getUI().ifPresent(ui -> {
      final DialogTree errorStatus = new DialogTree();
      ComponentUtil.fireEvent(ui, new UpdateNaviItemsEvent(this, false, errorStatus));
      ComponentUtil.fireEvent(ui, new HandleMissingCurrentActiveItemEvent(this, false));
      if (getRouteValue().isPresent()) {
        ComponentUtil.fireEvent(ui, new ExpandCategoryEvent(this, false, getRouteValue().get()));
      }
      ComponentUtil.fireEvent(ui, new UpdateActionItemInAppBarEvent(this, false, errorStatus));
      updateMetadataWithValuesFromFK(Services.forUI(ui.getUIId()));
    });
  }

  @Subscribe
  public void onModelReplaced(ModelReplacedEvent modelReplaced) {
    this.getUI().ifPresent(ui -> {
      final DialogTree errorStatus = new DialogTree();
      ComponentUtil.fireEvent(ui, new UpdateNaviItemsEvent(this, false, errorStatus));
      if (getRouteValue().isPresent()) {
        ComponentUtil.fireEvent(ui, new ExpandCategoryEvent(this, false, getRouteValue().get()));
      }
      ComponentUtil.fireEvent(ui, new UpdateActionItemInAppBarEvent(this, false, errorStatus));
      updateMetadataWithValuesFromFK(Services.forUI(ui.getUIId()));
    });
  }

  @Override
  public void afterNavigation(AfterNavigationEvent event) {
    this.getUI().ifPresent(ui -> {
      // Updates the view title and expands the menu category for the current route.
      ComponentUtil.fireEvent(ui, new UpdateViewTitleEvent(this, false, getModelViewTitle(getLocale())));
      if (getRouteValue().isPresent()) {
        ComponentUtil.fireEvent(ui, new ExpandCategoryEvent(this, false, getRouteValue().get()));
      }
    });

    // Searches all descendants for the first one whose id matches, after the subclass hook has
    // run. The property "invalid" is set on the match, which is focused when it is Focusable.
    if (componentToFocus != null && !componentToFocus.isEmpty()) {
      onAfterNavigation();
      Optional<Component> targetComponent = IFComponentUtil.getAllChildren(this)
          .filter(component -> component.getId().isPresent() && componentToFocus.equals(component.getId().get()))
          .findFirst();
      if (targetComponent.isPresent()) {
        targetComponent.get().getElement().setProperty("invalid", true);
        if (targetComponent.get() instanceof Focusable<?>) {
          ((Focusable<?>) targetComponent.get()).focus();
        }
      }
    }
  }

  @Override
  public void beforeEnter(BeforeEnterEvent event) {
    // With a current product, entry goes ahead. Otherwise the attempt is logged and the user is
    // rerouted to the root route.
    if (Services.getInstance().getCurrentProduct().isPresent()) {
      return;
    }
    getLogger().log(Level.SEVERE,
        String.format("%s#beforeEnter: error when trying to navigate to:%s. No current case available. Re-routing to home.",
            this.getClass().getSimpleName(), event.getLocation().getPath()));

    event.rerouteTo("");
  }

  @Override
  public void beforeLeave(BeforeLeaveEvent event) {
    // Only navigation to the case manager with unsaved changes is postponed. All other targets
    // leave at once.
    if (event.getNavigationTarget().equals(CaseManagerView.class)) {
      if (Services.getInstance().isCurrentProductDirty()) {
        final BeforeLeaveEvent.ContinueNavigationAction action = event.postpone();

        final ExitCaseView dialog = new ExitCaseView();
        dialog.addConfirmListener(confirmEvent -> {
          // Confirm saves the product and then proceeds. If saving throws, the error is logged and
          // shown, and navigation stays postponed with the dialog still open.
          try {
            updateCurrentProduct(Services.getInstance());
            action.proceed();
            dialog.close();
          }
          catch (Exception e) {
            getLogger().log(Level.SEVERE,
                String.format("%s#save: error saving current product", this.getClass().getSimpleName()), e);
            UIUtils.showErrorNotification(this.getUI(), "csmngr.exitcase.notification.error");
          }
        });

        // Reject proceeds without saving.
        dialog.addRejectListener(rejectEvent -> {
          action.proceed();
          dialog.close();
        });

        dialog.open();
      }
    }
  }

  @Override
  public void setParameter(BeforeEvent event, @OptionalParameter String componentToFocus) {
    // The parameter may be null when the URL omits it.
    this.componentToFocus = componentToFocus;
  }

  protected final String getComponentToFocus() {
    return componentToFocus;
  }

  /**
   * Without a current product, the brand text comes from the "brand.text" translation. Otherwise
   * the model value at "brandExpressionTitle" is used as the translation key.
   */
  private void updateBrandExpression() {
    if (!Services.getInstance().getCurrentProduct().isPresent()) {
      this.getUI().ifPresent(ui -> {
        ComponentUtil.fireEvent(ui,
            new UpdateBranchExpressionEvent(this, false, getTranslation("brand.text")));
      });
      return;
    }
    String key;
    try {
      com.calbetra.fk.B.D.TransientModel context = Services.getInstance().getCurrentModel();
      key = (String) context.getValueEntity(
          context.getPath("brandExpressionTitle", context.getRoot())).getValue();
      this.getUI().ifPresent(ui -> {
        ComponentUtil.fireEvent(ui,
            new UpdateBranchExpressionEvent(this, false, getTranslation(key)));
      });
      return;
    }
    catch (com.calbetra.fk.B.R.UnresolvedPathException e) {
      getLogger().log(Level.SEVERE,
          String.format("%s#updateBrandExpression: error updating the brand expression", this.getClass().getSimpleName()), e);
      return;
    }
  }
}
