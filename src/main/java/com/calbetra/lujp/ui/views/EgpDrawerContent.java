/*
 * Renders the validation entries of the wizard's dialog tree as a scrolling column, grouped under
 * one heading per root dialog. Construction, and any attach after a detach, runs init. init clears
 * the layout and walks each root and its descendants recursively. Each entry whose link target
 * resolves to the dialog it is listed under becomes a clickable item. Click registrations are kept
 * in tabEvents, which serves both as the list removed on detach and as the flag onAttach checks
 * before rebuilding. A click posts a GoToDialogRequest through the listener registry.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.component.util.css.Overflow;
import com.calbetra.component.util.lumo.LumoTextColor;
import com.calbetra.fk.B.H.ValidationEntry;
import com.calbetra.fk.B.R.ValidationLink;
import com.calbetra.fk.C.A.GoToDialogRequest;
import com.calbetra.fk.C.DialogTree;
import com.calbetra.fk.C.DialogNode;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.layout.css.IconSize;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.Services;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.html.H6;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.shared.Registration;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.logging.Level;

/**
 * Drawer content listing the validation entries of the wizard dialogs.
 */
@SuppressWarnings("serial")
public final class EgpDrawerContent extends FlexBoxLayout implements Loggable {

    private static final long serialVersionUID = 4621504512521038680L;

    /**
     * A single tree created in the constructor and reused by every rebuild. It supplies the roots,
     * resolves an entry's target to a dialog id, and produces captions.
     */
    private final DialogTree wizardDialogTree;
    /**
     * Holds one registration per item built. When it is empty, the items have no listeners, and
     * onAttach rebuilds them.
     */
    private List<Registration> tabEvents = new ArrayList<>();

    /**
     * Items are built at construction, so content exists before the first attach. The first
     * onAttach then finds tabEvents filled and skips rebuilding.
     */
    public EgpDrawerContent() {
        setFlexDirection(FlexDirection.COLUMN);
        setOverflow(Overflow.AUTO);
        setAlignItems(Alignment.START);

        wizardDialogTree = new DialogTree();
        this.init();
    }

    private final void init() {
        this.updateContent(wizardDialogTree);
    }

    /**
     * A click posts an event naming the dialog, the link target and the optional user name; a link
     * without a user sends a null user name.
     */
    private Registration addTabClickListener(EGPItem item, DialogNode dialog,
            ValidationEntry entry) {
        // The link and its user are read when the click happens, not when the item is built. The
        // final false is passed unchanged into GoToDialogRequest.
        return item.addClickListener(
            (event) -> {
            final ValidationLink link = entry.getLink();
            final String userName = link.getUser() == null ? null
                    : link.getUser().getName();
            Services.getInstance().getListenerRegistry().post(new GoToDialogRequest(
                    dialog.getId(), link.getTarget(), userName,
                    false));
        });
    }

    private Icon getIcon(ValidationEntry entry) {
        final Icon icon;
        // Outlined icons are used for INFO and ERROR, and filled icons for the DIALOG_ variants.
        // Any other severity gets a question-mark icon in the success color.
        switch (entry.getSeverity()) {
            case INFO :
                icon = UIUtils.createIcon(IconSize.S,
                        LumoTextColor.PRIMARY,
                        VaadinIcon.INFO_CIRCLE_O);
                break;
            case DIALOG_INFO :
                icon = UIUtils.createIcon(IconSize.S,
                        LumoTextColor.PRIMARY,
                        VaadinIcon.INFO_CIRCLE);
                break;
            case WARNING :
                // The warning icon gets an explicit color instead of a Lumo text color.
                icon = UIUtils.createSmallIcon(
                        VaadinIcon.EXCLAMATION_CIRCLE);
                icon.setColor("#ff5722"); // deep orange
                break;
            case ERROR :
                icon = UIUtils.createIcon(IconSize.S,
                        LumoTextColor.ERROR,
                        VaadinIcon.CLOSE_CIRCLE_O);
                break;
            case DIALOG_ERROR :
                icon = UIUtils.createIcon(IconSize.S,
                        LumoTextColor.ERROR,
                        VaadinIcon.CLOSE_CIRCLE);
                break;
            default :
                icon = UIUtils.createIcon(IconSize.S,
                        LumoTextColor.SUCCESS,
                        VaadinIcon.QUESTION_CIRCLE);
                break;
        }
        return icon;
    }

    private void updateContent(DialogTree treeNode) {
        // removeAll comes first so that a rebuild replaces the earlier headers and items instead
        // of adding to them.
        this.removeAll();
        this.initItems(treeNode);
    }

    private void initItems(DialogTree treeNode) {
        final List<DialogNode> children = treeNode
                .getRoots();
        // A tree with no roots leaves the drawer empty.
        if (!children.isEmpty()) {
            for (DialogNode child : children) {
                final List<Component> items = this.egpValidationEntries(child);
                // A root whose whole subtree yields no items also gets no heading, so empty groups
                // never appear.
                if (items.size() > 0) {
                    final H6 header = new H6(new Label(child.getTitle()));
                    header.addClassNames("padding-h-s");
                    add(header);
                    // Items follow their header. A flex-shrink of 0 keeps each item at its natural
                    // height, so a long list scrolls under Overflow.AUTO instead of squeezing the
                    // items.
                    add(items.toArray(new Component[0]));
                    setFlexShrink("0", items.toArray(new Component[0]));
                }
            }
        }
    }

    /**
     * Collects items depth-first: first the node's own items, then each child's subtree in order,
     * so a parent's entries come before its descendants'. A null child list stops the recursion at
     * that node.
     */
    private List<Component> egpValidationEntries(final DialogNode parent) {
        final List<Component> componentlist = new ArrayList<>();
        componentlist.addAll(this.egpItems(parent));
        if (parent.getChildren() != null) {
            parent.getChildren()
                    .forEach(child -> componentlist
                            .addAll(this.egpValidationEntries(child)));
        }
        return componentlist;
    }

    private List<Component> egpItems(final DialogNode parent) {
        final ArrayList<Component> result = new ArrayList<>();
        // The current model is fetched once per node and used for all of that node's entries.
        final com.calbetra.fk.B.D.TransientModel context = Services.getInstance().getCurrentModel();
        parent.getEntries().stream().forEach((entry) -> {
            try {
                // The entry's link target is resolved to a dialog id in the current model. Only
                // entries whose id equals this node's id become items. For example, an entry
                // listed under node "a" that resolves to "b" is left out here.
                final String currentPath = wizardDialogTree.getDialogOf(context,
                        entry.getLink().getTarget());
                if (parent.getId().equals(currentPath)) {
                    final String caption = wizardDialogTree.getCaption(entry,
                            context);
                    final EGPItem item = new EGPItem(getIcon(entry),
                            caption);
                    // The registration is stored so that onDetach can remove it.
                    tabEvents.add(addTabClickListener(item, parent, entry));
                    result.add(item);
                }
            } catch (final MissingResourceException e) {
                getLogger().log(Level.SEVERE, String.format(
                        "%s#egpItems: error when trying to get egp-items of dialog: %s",
                        getClass().getSimpleName(), parent.getId()), e);
            } catch (final Exception e) {
                getLogger().log(Level.SEVERE, String.format(
                        "%s#egpItems: error when trying to get egp-items of dialog: %s",
                        getClass().getSimpleName(), parent.getId()), e);
            }
        });
        return result;
    }

	@Override
	protected void onAttach(AttachEvent event) {
		super.onAttach(event);
		// After a detach the entries lost their click listeners, so they are built again.
		if (tabEvents.isEmpty()) {
			this.init();
		}
		// The component registers with the listener registry on every attach, and onDetach
		// unregisters it.
		Services.getInstance().getListenerRegistry().register(this);
	}

	@Override
	protected void onDetach(DetachEvent event) {
		// Removes click listeners before leaving; onAttach builds the items again with new ones.
		tabEvents.forEach(r -> r.remove());
		tabEvents.clear();
		try {
			// Unregisters through the services for the detaching UI's id, not through getInstance.
			// Any exception here is swallowed so that super.onDetach still runs.
			Services.forUI(event.getUI().getUIId()).getListenerRegistry().unregister(this);
		} catch (Exception e) {
		}
		super.onDetach(event);
	}
}
