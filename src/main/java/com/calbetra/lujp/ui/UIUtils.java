/*
 * Static helpers for a Vaadin UI: building and styling buttons, labels and icons, showing
 * notifications and a header banner, and the "save as" dialog for a case. Notification and banner
 * methods take an Optional UI and go through show, which runs the work at once when the current
 * thread holds the session lock and otherwise queues it with UI.access; an absent UI shows
 * nothing. The banner is swapped by firing SetAppHeaderOuterEvent on the UI. The save-as dialog
 * depends on web mode: a StreamResource download link, or a webtop dialog that writes to a chosen
 * folder. Both take the bytes from CaseArchive.write.
 */
package com.calbetra.lujp.ui;

import com.calbetra.component.dialog.IFConfirmDialogVariant;
import com.calbetra.component.dialog.IFContextConfirmDialog;
import com.calbetra.component.radiobutton.IFKeyRadioButtonBoolean;
import com.calbetra.component.radiobutton.IFKeyRadioButtonGroupBoolean;
import com.calbetra.component.radiobutton.IFRadioButton;
import com.calbetra.component.util.css.FontWeight;
import com.calbetra.component.util.lumo.LumoFontSize;
import com.calbetra.component.util.lumo.LumoTextColor;
import com.calbetra.lujp.ui.layout.css.IconSize;
import com.calbetra.lujp.update.UpdateApplicationView;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.ProductMetadata;
import com.google.common.base.Strings;
import com.vaadin.flow.component.ClientCallable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.textfield.TextFieldVariant;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helpers for building and styling components, for notifications and for the "save as" dialog.
 */
public final class UIUtils {

	/**
	 * The JDK logger for the download and save-as paths.
	 */
	private static final Logger LOGGER = Logger.getLogger(UIUtils.class.getName());

	/** Where the images of the application are served, relative to the application root. */
	private static final String IMG_PATH = "img/";

	/**
	 * Durations in milliseconds for Notification.setDuration; the download-option notification
	 * passes 0 instead, which keeps it open until closed.
	 */
	private static final int SUCCESS_DURATION = 3000;
	private static final int WARNING_DURATION = 6000;
	private static final int ERROR_DURATION = 8000;

	/**
	 * CSS class of the header banner; its icon and text get the suffixes "__icon" and "__text".
	 */
	private static final String APP_HEADER_NOTIFICATION = "app-header-notification";

	private UIUtils() {
	}

	/**
	 * The path of the images folder, ending with a slash.
	 */
	public static String getImgPath() {
		return IMG_PATH;
	}

	// ---------------------------------------------------------------- buttons, labels, icons

	public static Button createPrimaryButton(String text) {
		final Button button = new Button(text);
		button.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
		return button;
	}

	public static Button createTertiaryButton(String text) {
		final Button button = new Button(text);
		button.addThemeVariants(ButtonVariant.LUMO_TERTIARY);
		return button;
	}

	/**
	 * LUMO_ICON is always added before the caller's variants; the close buttons here pass
	 * LUMO_TERTIARY_INLINE.
	 */
	public static Button createButton(VaadinIcon icon, ButtonVariant... variants) {
		final Button button = new Button(icon.create());
		button.addThemeVariants(ButtonVariant.LUMO_ICON);
		button.addThemeVariants(variants);
		return button;
	}

	public static Label createLabel(LumoFontSize fontSize, LumoTextColor color, String text) {
		final Label label = new Label(text);
		setFontSize(fontSize, label);
		// The color is set as an inline style from the enum's value, after the font size.
		label.getStyle().set("color", color.getValue());
		return label;
	}

	public static Label createH4Label(String text) {
		final Label label = new Label(text);
		// "h4" and "h5" are only CSS class names on a Label, not heading elements.
		label.addClassName("h4");
		return label;
	}

	public static Label createH5Label(String text) {
		final Label label = new Label(text);
		label.addClassName("h5");
		return label;
	}

	public static Icon createIcon(IconSize size, LumoTextColor color, VaadinIcon vaadinIcon) {
		final Icon icon = vaadinIcon.create();
		// Size and color are written as the icon's own attributes from the enums' values.
		icon.setSize(size.getValue());
		icon.setColor(color.getValue());
		return icon;
	}

	public static Icon createSmallIcon(VaadinIcon vaadinIcon) {
		final Icon icon = vaadinIcon.create();
		icon.setSize(IconSize.S.getValue());
		return icon;
	}

	/**
	 * A yes/no choice bound to a boolean model field.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static IFKeyRadioButtonGroupBoolean createYesNoRadioGroup(String modelId) {
		final IFKeyRadioButtonGroupBoolean group = new IFKeyRadioButtonGroupBoolean(modelId);
		// Yes comes first, bound to TRUE with the label key "common.yes", then no, bound to FALSE.
		group.setItems(Arrays.<IFRadioButton>asList(new IFKeyRadioButtonBoolean(Boolean.TRUE, "common.yes"),
				new IFKeyRadioButtonBoolean(Boolean.FALSE, "common.no")));
		return group;
	}

	/**
	 * A confirm dialog for the fields of a model context, e.g. "taxCalculator".
	 */
	public static IFContextConfirmDialog createContextDialog(IFConfirmDialogVariant variant, String contextId) {
		return new IFContextConfirmDialog(variant, contextId);
	}

	// ---------------------------------------------------------------- styling

	public static void setTheme(String theme, Component... components) {
		for (Component component : components) {
			// setAttribute replaces the whole theme attribute, so any theme set earlier on the
			// element is dropped.
			component.getElement().setAttribute("theme", theme);
		}
	}

	public static void setBackgroundColor(String value, Component... components) {
		for (Component component : components) {
			component.getElement().getStyle().set("background-color", value);
		}
	}

	public static void setFontSize(LumoFontSize fontSize, Component... components) {
		for (Component component : components) {
			component.getElement().getStyle().set("font-size", fontSize.getValue());
		}
	}

	public static void setFontWeight(FontWeight fontWeight, Component... components) {
		for (Component component : components) {
			component.getElement().getStyle().set("font-weight", fontWeight.getValue());
		}
	}

	public static void setAriaLabel(String label, Component component) {
		component.getElement().setAttribute("aria-label", label);
	}

	public static void setTooltip(String tooltip, Component component) {
		component.getElement().setAttribute("title", tooltip);
	}

	/**
	 * Renders the text of the component as HTML, so markup in a translation takes effect.
	 */
	public static void setInnerHtml(Component component) {
		final Element element = component.getElement();
		// The text is read before the children are removed, since removing them clears it; the
		// saved text then becomes innerHTML.
		final String html = element.getText();
		element.removeAllChildren();
		element.setProperty("innerHTML", html);
	}

	// ---------------------------------------------------------------- notifications

	/**
	 * An error message: the translation of the key with the arguments. May be called from any
	 * thread.
	 */
	public static void showErrorNotification(Optional<UI> ui, String key, Object... args) {
		// The arguments are passed to getTranslation for the placeholders of the translated text.
		show(ui, u -> createNotification(u.getTranslation(key, args), NotificationVariant.LUMO_ERROR, ERROR_DURATION).open());
	}

	public static void showWarningNotification(Optional<UI> ui, String key) {
		show(ui, u -> createNotification(u.getTranslation(key), NotificationVariant.LUMO_CONTRAST, WARNING_DURATION).open());
	}

	public static void showSuccessNotification(Optional<UI> ui, String key) {
		show(ui, u -> createNotification(u.getTranslation(key), NotificationVariant.LUMO_SUCCESS, SUCCESS_DURATION).open());
	}

	/**
	 * Offers to install the new version of the program (webtop only).
	 */
	public static void showNewAppVersionNotification(Optional<UI> ui) {
		// The update view is opened inside the UI's context through show, like the notifications.
		show(ui, u -> new UpdateApplicationView().open());
	}

	/**
	 * A message that stays above the application until
	 * {@link #closeAppHeaderNotification(Optional)} or its close button removes it.
	 */
	public static void showAppHeaderNotification(Optional<UI> ui, String key) {
		// The banner holds a warning icon, the translated text and a close button, and replaces
		// whatever header is currently shown.
		show(ui, u -> {
			final Div banner = new Div();
			banner.addClassName(APP_HEADER_NOTIFICATION);
			final Icon icon = VaadinIcon.WARNING.create();
			icon.addClassName(APP_HEADER_NOTIFICATION + "__icon");
			final Span text = new Span(u.getTranslation(key));
			text.addClassName(APP_HEADER_NOTIFICATION + "__text");
			final Button close = createButton(VaadinIcon.CLOSE_SMALL, ButtonVariant.LUMO_TERTIARY_INLINE);
			setAriaLabel(u.getTranslation("close.button"), close);
			// Closing swaps in an invisible empty Div rather than removing the banner.
			close.addClickListener(e -> setAppHeader(u, emptyAppHeader()));
			banner.add(icon, text, close);
			setAppHeader(u, banner);
		});
	}

	public static void closeAppHeaderNotification(Optional<UI> ui) {
		show(ui, u -> setAppHeader(u, emptyAppHeader()));
	}

	/**
	 * An invisible Div stands for "no banner", so the header event always carries a component.
	 */
	private static Component emptyAppHeader() {
		final Div empty = new Div();
		empty.setVisible(false);
		return empty;
	}

	/**
	 * Always through UI.access, so that the main layout, which is attached after the views it
	 * holds, already listens when the event is fired.
	 */
	private static void setAppHeader(UI ui, Component component) {
		// UI.access queues the command even when the lock is held, so it runs when the lock is
		// released, after the current changes.
		ui.access(() -> ComponentUtil.fireEvent(ui, new SetAppHeaderOuterEvent(ui, false, component)));
	}

	/**
	 * An error message with a link that downloads the case as it is in memory, e.g. when saving
	 * it failed.
	 */
	public static void showErrorNotificationWithDownloadOption(String message, ProductMetadata metadata) {
		// Needs UI.getCurrent(), so unlike the Optional-taking methods this must run on a thread
		// with a current UI.
		final UI ui = UI.getCurrent();
		final Anchor download = createDownloadAnchor(Services.getInstance(), metadata, ui.getTranslation("saveas.dialog.download"));
		// Duration 0 keeps the error open, so the download stays reachable until the user closes
		// it.
		final Notification notification = createNotification(message, NotificationVariant.LUMO_ERROR, 0, download);
		notification.open();
	}

	/**
	 * Serializable, so the commands passed to show and captured in UI.access can go with the
	 * session.
	 */
	private interface UICommand extends Serializable {
		void run(UI ui);
	}

	/**
	 * Runs the command for the UI: at once when this thread holds the session, otherwise through
	 * UI.access (e.g. from a background task).
	 */
	private static void show(Optional<UI> ui, UICommand command) {
		// A null Optional is treated like an empty one: nothing is shown and no exception is
		// raised.
		if (ui == null || !ui.isPresent()) {
			return;
		}
		final UI current = ui.get();
		// Run directly under the lock, because access would defer it; a UI without a session, or a
		// background thread, goes through access, which takes the lock itself.
		if (current.getSession() != null && current.getSession().hasLock()) {
			command.run(current);
		} else {
			current.access(() -> command.run(current));
		}
	}

	private static Notification createNotification(String text, NotificationVariant variant, int duration,
			Component... extra) {
		// Each call builds a new notification; callers open it themselves.
		final Notification notification = new Notification();
		notification.addThemeVariants(variant);
		notification.setDuration(duration);
		notification.setPosition(Notification.Position.BOTTOM_START);

		final Span message = new Span(text);
		final Button close = createButton(VaadinIcon.CLOSE_SMALL, ButtonVariant.LUMO_TERTIARY_INLINE);
		// "inherit" makes the close icon take the variant's text color.
		close.getElement().getStyle().set("color", "inherit");
		close.getElement().setAttribute("aria-label", close.getTranslation("close.button"));
		close.addClickListener(e -> notification.close());

		final HorizontalLayout layout = new HorizontalLayout(message);
		// Extra components, such as the download link, sit between the message and the close
		// button.
		layout.add(extra);
		layout.add(close);
		layout.setAlignItems(FlexComponent.Alignment.CENTER);
		layout.addClassName("notification-content");
		notification.add(layout);
		return notification;
	}

	// ---------------------------------------------------------------- save as

	/**
	 * The "save as" dialog of a case: in web mode it offers the case file for download, in webtop
	 * mode it writes the case file into a folder the user chooses.
	 */
	public static Dialog getSaveAsDialog(ProductMetadata metadata) {
		final ApplicationService services = Services.getInstance();
		// Web mode offers a download; otherwise the webtop dialog writes to the file system.
		return services.getAppConfiguration().isWebMode() ? new WebSaveAsDialog(services, metadata) : new WebtopSaveAsDialog(metadata);
	}

	/**
	 * The bytes of the case file: the open case as it is in memory, any other case as stored.
	 */
	private static byte[] getCaseFile(ApplicationService services, ProductMetadata metadata) throws Exception {
		return com.calbetra.services.data.CaseArchive.write(services, metadata);
	}

	private static Anchor createDownloadAnchor(ApplicationService services, ProductMetadata metadata, String text) {
		// The factory runs on each download request, so the bytes are built fresh for every click;
		// a failure is logged and rethrown as IllegalStateException. The file is offered under the
		// case name.
		final StreamResource resource = new StreamResource(metadata.getName(), () -> {
			try {
				return new ByteArrayInputStream(getCaseFile(services, metadata));
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, String.format("UIUtils#download: cannot read case %s", metadata.getName()), e);
				throw new IllegalStateException(String.format("cannot read case %s", metadata.getName()), e);
			}
		});
		resource.setContentType("application/octet-stream");
		final Anchor anchor = new Anchor(resource, "");
		// The download attribute makes the browser save the file instead of navigating; the
		// anchor's text is empty and the button is its only visible content.
		anchor.getElement().setAttribute("download", true);
		final Button button = new Button(text, VaadinIcon.DOWNLOAD.create());
		button.addThemeVariants(ButtonVariant.LUMO_SMALL);
		anchor.add(button);
		return anchor;
	}

	private static Component createDialogHeader(Component owner) {
		// Both dialogs share this header under the "save-as-dialog__header" class.
		final Label header = createH4Label(owner.getTranslation("menu.actions.saveas"));
		header.addClassName("save-as-dialog__header");
		return header;
	}

	/**
	 * Web mode: a link that downloads the case file.
	 */
	private static final class WebSaveAsDialog extends Dialog {

		private static final long serialVersionUID = 4404006829049532347L;

		WebSaveAsDialog(ApplicationService services, ProductMetadata metadata) {
			// Both dialog kinds use the id "save-as-dialog".
			setId("save-as-dialog");
			final Span text = new Span(getTranslation("saveas.dialog.web.text", metadata.getName()));
			final Anchor download = createDownloadAnchor(services, metadata, getTranslation("saveas.dialog.download"));
			final Button close = createTertiaryButton(getTranslation("close.button"));
			close.addThemeVariants(ButtonVariant.LUMO_SMALL);
			close.addClickListener(e -> close());

			final HorizontalLayout buttons = new HorizontalLayout(download, close);
			buttons.setAlignItems(FlexComponent.Alignment.CENTER);
			final VerticalLayout layout = new VerticalLayout(createDialogHeader(this), text, buttons);
			layout.setPadding(false);
			layout.setAlignItems(FlexComponent.Alignment.STRETCH);
			add(layout);
		}
	}

	/**
	 * Webtop mode: the folder (typed or chosen in the host's folder dialog) and the file name the
	 * case file is written to.
	 */
	public static final class WebtopSaveAsDialog extends Dialog {

		private static final long serialVersionUID = -8211542186624155375L;

		private final ProductMetadata metadata;
		private final TextField folder;
		private final TextField fileName;
		private final Button chooseFolder;

		WebtopSaveAsDialog(ProductMetadata metadata) {
			this.metadata = metadata;
			setId("save-as-dialog");
			setWidth("36em");

			folder = new TextField(getTranslation("saveas.dialog.folder"));
			folder.setId("saveAsFolder");
			folder.addThemeVariants(TextFieldVariant.LUMO_SMALL);
			folder.setWidthFull();
			// The folder defaults to the case's stored location, else the user's product storage
			// location, else empty.
			folder.setValue(Strings.nullToEmpty(getDefaultFolder(metadata)));

			chooseFolder = new Button(getTranslation("settings.dialog.case.path.btn.text"));
			chooseFolder.setId("saveAsFolderBtn");
			chooseFolder.addThemeVariants(ButtonVariant.LUMO_SMALL);
			// enabled again by setTaxCasesPath, which the client script always calls back
			chooseFolder.setDisableOnClick(true);
			// The dialog's element and the current folder text go to the client function; the
			// element lets the script call back setTaxCasesPath on this dialog.
			chooseFolder.addClickListener(e -> getUI().ifPresent(
					ui -> ui.getPage().executeJs("selectTaxCasesPath($0, $1)", getElement(), folder.getValue())));

			final HorizontalLayout folderRow = new HorizontalLayout(folder, chooseFolder);
			folderRow.setAlignItems(FlexComponent.Alignment.BASELINE);
			folderRow.setWidthFull();
			// The folder field takes all the width the button leaves.
			folderRow.expand(folder);

			fileName = new TextField(getTranslation("saveas.dialog.filename"));
			fileName.setId("saveAsFileName");
			fileName.addThemeVariants(TextFieldVariant.LUMO_SMALL);
			fileName.setWidthFull();
			// The file name defaults to the case name.
			fileName.setValue(Strings.nullToEmpty(metadata.getName()));

			final Button save = createPrimaryButton(getTranslation("menu.actions.save"));
			save.setId("saveAsSaveBtn");
			save.addThemeVariants(ButtonVariant.LUMO_SMALL);
			save.addClickListener(e -> save());
			final Button cancel = createTertiaryButton(getTranslation("cancel.button"));
			cancel.addThemeVariants(ButtonVariant.LUMO_SMALL);
			cancel.addClickListener(e -> close());
			final HorizontalLayout buttons = new HorizontalLayout(save, cancel);
			buttons.setJustifyContentMode(FlexComponent.JustifyContentMode.END);
			buttons.setWidthFull();

			final VerticalLayout layout = new VerticalLayout(createDialogHeader(this), folderRow, fileName, buttons);
			layout.setPadding(false);
			add(layout);
		}

		private static String getDefaultFolder(ProductMetadata metadata) {
			final Optional<String> location = metadata.getLocation();
			if (location.isPresent() && !location.get().isEmpty()) {
				return location.get();
			}
			// Optional.map turns any null along the chain, or a missing user, into empty, so the
			// result is "" rather than null.
			return Services.getInstance().getCurrentUser().map(user -> user.getUser())
					.map(user -> user.getUserPreferences()).map(preferences -> preferences.getProductStorageLocation())
					.orElse("");
		}

		/**
		 * Called back by the client script with the folder chosen in the host's dialog (empty
		 * when cancelled).
		 */
		@ClientCallable
		public void setTaxCasesPath(String path) {
			try {
				// A null or empty path means the choice was cancelled and the folder stays as
				// typed; finally re-enables the button even if setValue throws.
				if (!Strings.isNullOrEmpty(path)) {
					folder.setValue(path);
				}
			} finally {
				chooseFolder.setEnabled(true);
			}
		}

		private void save() {
			// Both values are trimmed; marking invalid on each call also clears an earlier mark
			// once a field is filled.
			final String folderValue = folder.getValue() == null ? "" : folder.getValue().trim();
			final String nameValue = fileName.getValue() == null ? "" : fileName.getValue().trim();
			folder.setInvalid(folderValue.isEmpty());
			fileName.setInvalid(nameValue.isEmpty());
			if (folderValue.isEmpty() || nameValue.isEmpty()) {
				return;
			}
			final Path target;
			try {
				// normalize resolves "..": folder "/home/u/cases" with name "../x.case" gives
				// "/home/u/x.case", so the real folder may differ from the typed one. An invalid
				// path throws InvalidPathException, which marks the file name even when the folder
				// caused it.
				target = Paths.get(folderValue).resolve(nameValue).toAbsolutePath().normalize();
			} catch (RuntimeException e) {
				fileName.setInvalid(true);
				return;
			}
			// The normalized parent is checked, and is the one named in the error.
			if (!Files.isDirectory(target.getParent())) {
				folder.setInvalid(true);
				showErrorNotification(getUI(), "saveas.notification.nofolder", target.getParent().toString());
				return;
			}
			// An existing file is overwritten only when it is the case's own stored file.
			if (Files.exists(target) && !isOwnFile(target)) {
				fileName.setInvalid(true);
				showErrorNotification(getUI(), "saveas.notification.exists", target.toString());
				return;
			}
			try {
				// Files.write creates the file or truncates an existing one; on success the dialog
				// closes, on failure it stays open for another try.
				Files.write(target, getCaseFile(Services.getInstance(), metadata));
				LOGGER.log(Level.INFO, String.format("UIUtils#saveAs: case %s written to %s", metadata.getName(), target));
				showSuccessNotification(getUI(), "saveas.notification.success");
				close();
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, String.format("UIUtils#saveAs: cannot write case %s to %s", metadata.getName(), target), e);
				showErrorNotification(getUI(), "saveas.notification.error", target.toString());
			}
		}

		/**
		 * Whether the target is the file the case is stored in, which may be overwritten.
		 */
		private boolean isOwnFile(Path target) {
			final Optional<String> location = metadata.getLocation();
			// Without a location or a name there is no own file, so any existing target is
			// refused.
			if (!location.isPresent() || metadata.getName() == null) {
				return false;
			}
			try {
				final Path own = Paths.get(location.get()).resolve(metadata.getName());
				// isSameFile compares the files themselves, so differently spelled paths to the
				// case's file still match; any error counts as not own, so the save is refused.
				return Files.exists(own) && Files.isSameFile(own, target);
			} catch (IOException | RuntimeException e) {
				return false;
			}
		}
	}
}
