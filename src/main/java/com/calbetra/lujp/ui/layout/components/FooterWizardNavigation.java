/*
 * Wizard footer that centres previous, save and next controls and puts an actions menu at the
 * right edge. Work that touches the current product (saving, naming and building the preview PDF)
 * goes to FooterWizardNavigationPresenter, which holds this view so it can reach the UI and
 * translations. The optional help prefix decides the annex dialog's note prefix and whether note
 * and help items appear in the menu.
 */
package com.calbetra.lujp.ui.layout.components;

import com.calbetra.component.button.IFWizardNextButton;
import com.calbetra.component.button.IFWizardPreviousButton;
import com.calbetra.component.help.IFHelp;
import com.calbetra.component.note.IFNote;
import com.calbetra.component.pdfviewer.IFPdfViewer;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.annexes.AnnexViewConfirmDialog;
import com.calbetra.lujp.ui.layout.size.Bottom;
import com.calbetra.lujp.ui.layout.size.Right;
import com.calbetra.lujp.ui.layout.size.Top;
import com.calbetra.lujp.ui.support.SupportDialog;
import com.calbetra.lujp.ui.support.SupportView;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.Services;
import com.calbetra.services.data.CurrentProductPdf;
import com.vaadin.flow.component.Composite;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.contextmenu.ContextMenu;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;

/**
 * Footer for navigation through product wizard's steps
 * 
 */
public final class FooterWizardNavigation extends Composite<FlexBoxLayout> implements Loggable {

	private static final long serialVersionUID = 3512844011762684322L;

	/**
	 * Created when the field is initialised, before the constructor body runs, so it exists when
	 * init is called below.
	 */
	private final FooterWizardNavigationPresenter presenter = new FooterWizardNavigationPresenter();

	public FooterWizardNavigation(Optional<String> helpPrefix) {
		// Must run before any click handler fires, since the presenter reads the UI and
		// translations through the view it stores here.
		presenter.init(this);

		// styling
		getContent().setWidthFull();
		getContent().setBackgroundColor("var(--lumo-contrast-5pct)");
		getContent().setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		getContent().setAlignItems(FlexComponent.Alignment.CENTER);
		getContent().setPadding(Top.XS, Bottom.XS);

		// buttons
		IFWizardPreviousButton previous = new IFWizardPreviousButton();
		previous.addThemeVariants(ButtonVariant.LUMO_SMALL);
		// Aria labels give the icon-only buttons an accessible name.
		UIUtils.setAriaLabel(getTranslation("previous.button"), previous);
		IFWizardNextButton next = new IFWizardNextButton();
		UIUtils.setAriaLabel(getTranslation("next.button"), next);
		next.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
		next.addThemeVariants(ButtonVariant.LUMO_SMALL);

		// save
		IronIcon save = new IronIcon("icons", "save");
		save.setColor("var(--lumo-primary-color)");
		save.setSize("var(--lumo-icon-size-l)");
		UIUtils.setTooltip(getTranslation("menu.actions.save"), save);
		UIUtils.setAriaLabel(getTranslation("menu.actions.save"), save);
		save.getStyle().set("cursor", "pointer");
		// Saving updates the current product; on failure the presenter logs and shows an error,
		// offering a download when a current product exists.
		save.addClickListener(e -> {
			presenter.save();
		});

		// menu
		// actions
		Icon arrowDown = VaadinIcon.MENU.create();
		arrowDown.setColor("var(--lumo-primary-color)");
		UIUtils.setTooltip(getTranslation("menu.actions.button"), arrowDown);
		UIUtils.setAriaLabel(getTranslation("menu.actions.button"), arrowDown);
		arrowDown.getStyle().set("cursor", "pointer");
		// The menu is anchored to the menu icon, which is its target.
		ContextMenu menu = new ContextMenu(arrowDown);
		// Opens on a normal click instead of only on right-click.
		menu.setOpenOnClick(true);
		menu.setId("actions-menu");

		// items
		// annexes
		menu.addItem(getTranslation("menu.actions.annexes"), e -> {
			// An absent help prefix becomes an empty string, so the annex dialog always gets a
			// non-null prefix.
			String annexesNotePrefix;
			if (helpPrefix.isPresent()) {
				annexesNotePrefix = helpPrefix.get();
			} else {
				annexesNotePrefix = "";
			}
			AnnexViewConfirmDialog annexesDialog = new AnnexViewConfirmDialog(annexesNotePrefix);
			annexesDialog.open();
		});

		// preview
		menu.addItem(getTranslation("menu.actions.preview"), e -> {
			try {
				// Name and content are both computed at click time; with no current product the
				// name falls back to a build property and the PDF is an empty CurrentProductPdf.
				String pdfName = presenter.getPdfName();
				CurrentProductPdf pdfRepresentation = presenter.getPdfRepresentation();
				// The PDF is generated once, on click; the factory only wraps its content in a new
				// stream per request.
				StreamResource resource = new StreamResource(pdfName, () -> {
					return new ByteArrayInputStream(pdfRepresentation.getContent());
				});
				new IFPdfViewer(resource, pdfName).open();
			} catch (Exception ex) {
				getLogger().log(Level.SEVERE,
						String.format("%s#preview: error opening preview of current case", this.getClass().getSimpleName()), ex);
				UIUtils.showErrorNotification(getUI(),
						"menu.actions.preview.notification.error");
			}
		});

		// note
		if (helpPrefix.isPresent()) {
			IFNote note = new IFNote(helpPrefix.get());
			// The note item is added only when the note component reports itself visible; the same
			// rule applies to help below.
			if (note.isVisible()) {
				menu.addItem(note, e -> {
					note.openEditor();
				});
			}
		}
		// help
		if (helpPrefix.isPresent()) {
			IFHelp help = new IFHelp(helpPrefix.get());
			if (help.isVisible()) {
				menu.addItem(help, e -> {
					help.openViewer();
				});
			}
		}

		// save-as
		menu.addItem(getTranslation("menu.actions.saveas"), e -> {
			try {
				// With no current product, Optional.get throws NoSuchElementException; it is
				// caught here and only logged, so no dialog opens.
				UIUtils.getSaveAsDialog(Services.getInstance().getCurrentProduct().get().getMetadata()).open();
			} catch (Exception ex) {
				getLogger().log(Level.SEVERE, String.format("%s#saveas: error saving current case as...", this.getClass().getSimpleName()), ex);
			}
		});

		// support
		menu.addItem(getTranslation("menu.actions.support"), e -> {
			try {
				SupportDialog supportDialog = new SupportDialog(SupportView.class);
				// The dialog is attached to the footer's content before it is opened.
				getContent().add(supportDialog);
				supportDialog.open();
			} catch (Exception ex) {
				getLogger().log(Level.SEVERE, String.format("%s#saveas: error saving current case as...", this.getClass().getSimpleName()), ex);
			}
		});

		// use flexlayout to properly center container
		FlexBoxLayout wizard = new FlexBoxLayout();
		wizard.setWidthFull();
		wizard.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		wizard.setAlignItems(FlexComponent.Alignment.CENTER);
		wizard.setSpacing(Right.M);
		// Order fixes the on-screen sequence previous, save, next.
		wizard.add(previous, save, next);
		FlexBoxLayout arrowDownWrapper = new FlexBoxLayout();
		arrowDownWrapper.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		arrowDownWrapper.setAlignItems(FlexComponent.Alignment.CENTER);
		arrowDownWrapper.setPadding(Right.M);
		arrowDownWrapper.add(arrowDown);
		// The wizard group takes the full width and centres itself, while the wrapper keeps the
		// menu icon with right padding beside it.
		getContent().add(wizard, arrowDownWrapper);
	}

	/**
	 * Exposes the locale of this component.
	 */
	@Override
	public final Locale getLocale() {
		// Only calls the inherited implementation; declaring it final stops subclasses from
		// overriding it.
		return super.getLocale();
	}
}
