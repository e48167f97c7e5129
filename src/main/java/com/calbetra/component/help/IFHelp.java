package com.calbetra.component.help;

import com.calbetra.component.IFHasClose;
import com.calbetra.component.dialog.IFConfirmDialogVariant;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;

/**
 * The help of a page: the translation of the key "help.&lt;prefix&gt;" (HTML). The component itself
 * is the caption of the help action (e.g. a menu item); it is visible only when there is a help
 * text for the prefix. {@link #openViewer()} shows the text in a dialog.
 */
public class IFHelp extends HorizontalLayout {

	private static final long serialVersionUID = 1L;

	private final String key;

	public IFHelp(String prefix) {
		// The key and the id both come from the prefix; e.g. prefix "order" gives the key
		// "help.order" and the id "if-help-order".
		this.key = "help." + prefix;
		setId("if-help-" + prefix);
		setSpacing(true);
		setPadding(false);
		setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		final Icon icon = VaadinIcon.QUESTION_CIRCLE_O.create();
		icon.setSize("var(--lumo-icon-size-s)");
		add(icon, new Span(translate("menu.actions.help", "Hilfe")));
		// Visibility is set only here, once, from the translation that is available when the
		// component is built.
		setVisible(hasHelp());
	}

	/** Whether there is a help text for the prefix. */
	public boolean hasHelp() {
		final String text = getTranslation(key);
		// A translation that starts with "!" counts as no help text, the same rule translate
		// applies.
		return text != null && !text.startsWith("!");
	}

	/** Opens a dialog with the help text. */
	public void openViewer() {
		final HelpDialog dialog = new HelpDialog();
		dialog.setHeader(translate("help.dialog.title", "Hilfe"));
		final Div text = new Div();
		text.addClassName("if-help-text");
		// The help text is rendered as HTML so its markup shows; without help the dialog body
		// stays empty.
		text.getElement().setProperty("innerHTML", hasHelp() ? getTranslation(key) : "");
		dialog.setText(text);
		dialog.setCancelable(false);
		dialog.setRejectable(false);
		// Cancel and reject are off, so this close button is the only way out besides closing the
		// overlay.
		dialog.setConfirmButton(translate("close.button", "Schliessen"), e -> dialog.close(), "small primary");
		dialog.addThemeName(IFConfirmDialogVariant.WIDTH_MEDIUM.getVariantName());
		dialog.open();
	}

	/**
	 * Uses the fallback when the key has no translation: null, or text starting with "!".
	 */
	private String translate(String textKey, String fallback) {
		final String text = getTranslation(textKey);
		return text == null || text.startsWith("!") ? fallback : text;
	}

	/** The help dialog; closed with the other overlays when the window closes. */
	private static final class HelpDialog extends ConfirmDialog implements IFHasClose {

		private static final long serialVersionUID = 1L;

		HelpDialog() {
			setId("if-help-dialog");
		}
	}
}
