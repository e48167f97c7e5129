/*
 * Shows the case manager component in a split view at the root route inside MainLayout, with a
 * details drawer beside it. On navigation it posts an entered event to the listener registry and
 * asks the UI for navigation items and the app bar. The app-bar reply is handled by a listener
 * added in onAttach, which puts an Info badge into the bar. onAttach first stores the browser's
 * time zone offset and window name in Services, then builds the component and wires its listeners.
 * Every registration goes into one list that onDetach empties, and currentDetailsDrawerContent
 * records which drawer is open so that delete and save events can close or refresh it.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.component.badge.Badge;
import com.calbetra.component.badge.BadgeColor;
import com.calbetra.component.badge.BadgeShape;
import com.calbetra.component.badge.BadgeSize;
import com.calbetra.lujp.ui.InitNaviItemsEvent;
import com.calbetra.lujp.ui.MainLayout;
import com.calbetra.lujp.ui.csmngr.csinfo.CaseManagerInfoCancelEvent;
import com.calbetra.lujp.ui.csmngr.csinfo.CaseManagerInfoComponent;
import com.calbetra.lujp.ui.csmngr.csinfo.CaseManagerInfoMainView;
import com.calbetra.lujp.ui.csmngr.csinfo.CaseManagerInfoView;
import com.calbetra.lujp.ui.layout.components.DetailsDrawer;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.navigation.AppBar;
import com.calbetra.lujp.ui.layout.navigation.RequestForAppBarEvent;
import com.calbetra.lujp.ui.layout.navigation.ResponseWithAppBarEvent;
import com.calbetra.lujp.ui.views.SplitViewFrame;
import com.calbetra.lujp.ui.views.ViewContentLayout;
import com.calbetra.services.Services;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.pagetitle.HasProvidedPageTitle;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.page.ExtendedClientDetails;
import com.vaadin.flow.router.AfterNavigationEvent;
import com.vaadin.flow.router.AfterNavigationObserver;
import com.vaadin.flow.router.Route;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

@Route(value = "", layout = MainLayout.class)
public final class CaseManagerView extends SplitViewFrame implements HasProvidedPageTitle, AfterNavigationObserver, ViewContentLayout {

	private static final long serialVersionUID = -903880442802722868L;

	/**
	 * Stays null until client details have arrived, which is why onDetach checks it before
	 * touching it.
	 */
	private CaseManagerComponent caseManagerComponent;

	/**
	 * Holds registrations made both on attach and after client details arrive, so that onDetach
	 * can remove them all in one pass.
	 */
	private final List<Registration> registrations = new ArrayList<>();

	/**
	 * The drawer now shown for a product, or empty when none is shown; the delete and save
	 * listeners compare its ProductMetadata data with the product in their event.
	 */
	private Optional<DetailsDrawer> currentDetailsDrawerContent = Optional.empty();


	/**
	 * Runs only the posting unconditionally; the two UI events are fired only while the view is
	 * attached to a UI. The app-bar reply arrives as ResponseWithAppBarEvent.
	 */
	@Override
	public void afterNavigation(AfterNavigationEvent event) {
	    Services.getInstance().getListenerRegistry().post(new com.calbetra.fk.A.CaseManagerEnteredEvent());
		getUI().ifPresent(ui -> {
	        ComponentUtil.fireEvent(ui, new InitNaviItemsEvent(this, false));
			ComponentUtil.fireEvent(ui,  new RequestForAppBarEvent(this, false));
		});
	}

	/**
	 * Both branches end in afterClientDetailsReceived, so the component is created only once the
	 * time zone offset has been set in Services.
	 */
	@Override
	protected void onAttach(AttachEvent event) {
		super.onAttach(event);

		getRegistrations().add(ComponentUtil.addListener(event.getUI(),
				ResponseWithAppBarEvent.class,
				(ResponseWithAppBarEvent componentEvent) -> {
					// The info dialog opened from the badge starts at CaseManagerInfoView.
					updateActionItemsInAppBar(componentEvent.getAppBar(), CaseManagerInfoView.class);
				}));

		// client details may already be known; otherwise they are requested from the browser first
		ExtendedClientDetails extendedClientDetails = event.getUI().getInternals().getExtendedClientDetails();
        if (extendedClientDetails != null) {
            setExtendedClientDetails(extendedClientDetails);
            getLogger().log(Level.INFO,
                    String.format("%s#onAttach: extended client details already present in UI internals -> timeZoneOffset=%s",
                            getClass().getSimpleName(),
                            extendedClientDetails.getTimezoneOffset()));

            afterClientDetailsReceived(event.getUI());
        } else  {
            // The details arrive in a later client round trip, so the component is not created
            // until this callback runs.
            event.getUI().access(() -> {
                event.getUI().getPage().retrieveExtendedClientDetails(details -> {
                    setExtendedClientDetails(details);
                    getLogger().log(Level.INFO,
                            String.format("%s#onAttach: timeZoneOffset=%s after retreiving extended client details",
                                    getClass().getSimpleName(),
                                    details.getTimezoneOffset()));

                    afterClientDetailsReceived(event.getUI());
                });
            });
        }
	}

    /**
     * The browser offset is in milliseconds and Services takes seconds: for example, 7200000 ms
     * becomes 7200.
     */
    private final void setExtendedClientDetails(ExtendedClientDetails details) {
        Services.getInstance().setTimeZoneOffset((int) TimeUnit.MILLISECONDS.toSeconds(details.getTimezoneOffset()));
        Services.getInstance().setWindowName(details.getWindowName());
    }

    /**
     * Each call builds a new component and new listeners. The update check runs last, after all
     * four listeners are registered.
     */
    private final void afterClientDetailsReceived(UI ui) {
        caseManagerComponent = new CaseManagerComponent();
        final FlexBoxLayout contentWrapper = createTableContentLayout();
        contentWrapper.add(caseManagerComponent);
        setViewContent(contentWrapper);

        {
            // Records the drawer, places it in the split view's details area and shows it. A later
            // event replaces the recorded drawer.
            Registration registration = ComponentUtil.addListener(caseManagerComponent, ProductDetailsEvent.class, componentEvent -> {
                DetailsDrawer details = componentEvent.getDetails();
                setCurrentDetailsDrawerContent(details);
                setViewDetails(details);
                details.show();
            });
            getRegistrations().add(registration);
        }

        {
            // Only forgets the drawer; hiding it is left to whoever fired the event.
            Registration registration = ComponentUtil.addListener(caseManagerComponent, ProductDetailsHideEvent.class, componentEvent -> {
                setCurrentDetailsDrawerContent(null);
            });
            getRegistrations().add(registration);
        }

        {
            Registration registration = ComponentUtil.addListener(caseManagerComponent, ProductDeletedEvent.class, componentEvent -> {
                if (getCurrentDetailsDrawerContent().isPresent()) {
                    // close the drawer only if it shows the deleted product
                    ProductMetadata data = ComponentUtil.getData(getCurrentDetailsDrawerContent().get(),
                            ProductMetadata.class);
                    if (componentEvent.getDeletedProduct().equals(data)) {
                        // The content is removed, the drawer is hidden, and then the drawer is
                        // forgotten, so a repeated delete finds nothing to close.
                        getCurrentDetailsDrawerContent().get().removeAll();
                        getCurrentDetailsDrawerContent().get().hide();
                        setCurrentDetailsDrawerContent(null);
                    }
                }
            });
            getRegistrations().add(registration);
        }

        {
            // Listens on the UI rather than on the component, so it receives save events fired at
            // UI level.
            Registration registration = ComponentUtil.addListener(ui, CaseManagerCUSaveEvent.class, componentEvent -> {
                if (getCurrentDetailsDrawerContent().isPresent()) {
                    // refresh the drawer if it shows the saved product
                    ProductMetadata data = ComponentUtil.getData(getCurrentDetailsDrawerContent().get(),
                            ProductMetadata.class);
                    if (componentEvent.getItem().equals(data)) {
                        // Builds a fresh drawer for the saved item and sends it through the
                        // ProductDetailsEvent listener above, which swaps it in and shows it.
                        ComponentUtil.fireEvent(caseManagerComponent,
                                new ProductDetailsEvent(this, false,
                                        caseManagerComponent.getDetails(componentEvent.getItem())));
                    }
                }
            });
            getRegistrations().add(registration);
        }

        caseManagerComponent.getPresenter().checkForUpdate();
    }

	/**
	 * Detaches the component and drops every registration; a later attach builds a new component
	 * and registers everything again.
	 */
	@Override
	protected void onDetach(DetachEvent event) {
	    if (caseManagerComponent != null) {
	        caseManagerComponent.getElement().removeFromParent();
	    }
        if (!getRegistrations().isEmpty()) {
            // Registrations are removed and the list is cleared, so it does not grow across
            // attach cycles.
            getRegistrations().forEach(registration -> registration.remove());
            getRegistrations().clear();
        }
        super.onDetach(event); 
	}

    private final List<Registration> getRegistrations() {
        return registrations;
    }
    
    private final Optional<DetailsDrawer> getCurrentDetailsDrawerContent() {
        return currentDetailsDrawerContent;
    }
    
    /**
     * Passing null turns the field into an empty Optional.
     */
    private final void setCurrentDetailsDrawerContent(DetailsDrawer detailsDrawer) {
        this.currentDetailsDrawerContent = Optional.ofNullable(detailsDrawer);
    }

    /**
     * Replaces every action item in the app bar with one Info badge, so repeated app-bar replies
     * never stack badges. A null app bar throws IllegalArgumentException. Each click builds a new
     * dialog.
     */
    private void updateActionItemsInAppBar(AppBar parent, Class<? extends CaseManagerInfoComponent> startView) {
        if (parent == null) {
            throw new IllegalArgumentException("Parent is either null or parent is root Component (UI) ");
        }

        Badge badge = new Badge("Info", BadgeColor.NORMAL_PRIMARY, BadgeSize.S, BadgeShape.NORMAL);
        badge.addClickListener(clickEvent -> {
            // Collects the cancel-event registration made when the dialog attaches, so that the
            // detach listener can remove it.
            ArrayList<Registration> dialogRegistrations = new ArrayList<>();

            Dialog dialog = new Dialog();
            dialog.setModal(true);
            dialog.setCloseOnEsc(true);
            dialog.setCloseOnOutsideClick(false);
            // The dialog is modal and closes on Esc but not on a click outside it.
            dialog.setDraggable(false);

            dialog.getElement().setAttribute("theme", "csmngr-info-dialog-theme");

            {
                // The content is created on attach, so each opening starts a new
                // CaseManagerInfoMainView at startView, and any CaseManagerInfoCancelEvent on the
                // UI closes the dialog.
                dialog.addAttachListener(
                        attachEvent -> {
                            dialog.add(new CaseManagerInfoMainView(startView));

                            dialogRegistrations.add(ComponentUtil.addListener(attachEvent.getUI(),
                                    CaseManagerInfoCancelEvent.class, cancelEvent -> {
                                                dialog.close();
                                            }));
                        });
            }

            {
                // Drops the cancel listener and the content once the dialog leaves the UI.
                dialog.addDetachListener(
                        detachEvent -> {
                            dialogRegistrations.forEach(reg -> {
                                reg.remove();
                            });
                            dialog.removeAll();
                        });
            }

            {
                dialog.addOpenedChangeListener(
                        openedChangeEvent -> {
                            // drop the closed dialog from the app bar
                            if (!dialog.isOpened()) {
                                // Removing the element detaches the dialog, which fires the detach
                                // listener above.
                                dialog.getElement().removeFromParent();
                            }
                        });
            }

            // The dialog is added to the app bar before it is opened, so its attach listener fills
            // it first.
            parent.add(dialog);
            dialog.open();
        });

        parent.removeAllActionItems();
        parent.addActionItem(badge);
    }

}
