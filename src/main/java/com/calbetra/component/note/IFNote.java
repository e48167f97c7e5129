package com.calbetra.component.note;

import com.calbetra.component.IFHasClose;
import com.calbetra.component.dialog.IFConfirmDialogVariant;
import com.calbetra.services.Services;
import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.textfield.TextArea;

import java.util.logging.Level;

/**
 * The user's note on a page, kept in the form model of the open case under the id
 * "note.&lt;prefix&gt;". The component itself is the caption of the note action (e.g. a menu item);
 * it is visible only while a case is open. {@link #openEditor()} edits the note in a dialog.
 */
public class IFNote extends HorizontalLayout implements Loggable {

	private static final long serialVersionUID = 1L;

	/**
	 * Upper bound on the note length, applied by the text area.
	 */
	private static final int MAX_LENGTH = 4000;

	private final String modelId;

	private final Icon icon = VaadinIcon.PENCIL.create();

	public IFNote(String prefix) {
		// E.g. prefix "order" gives the model id "note.order" and the component id
		// "if-note-order".
		this.modelId = "note." + prefix;
		setId("if-note-" + prefix);
		setSpacing(true);
		setPadding(false);
		setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		icon.setSize("var(--lumo-icon-size-s)");
		add(icon, new Span(translate("menu.actions.note", "Notiz")));
		// Visibility must be set before markIfNoteExists, which colors the icon only when the
		// component is visible.
		setVisible(isModelAvailable());
		markIfNoteExists();
	}

	/** The model id under which the note is stored. */
	public String getModelId() {
		return modelId;
	}

	/** Opens a dialog that edits the note; saving stores it in the model of the open case. */
	public void openEditor() {
		final NoteDialog dialog = new NoteDialog();
		dialog.setHeader(translate("note.dialog.title", "Notiz"));
		final TextArea text = new TextArea();
		text.setId("if-note-text");
		text.setWidthFull();
		text.setMinHeight("12em");
		text.setMaxLength(MAX_LENGTH);
		text.setValue(readNote());
		dialog.setText(text);
		dialog.setRejectable(false);
		dialog.setCancelable(true);
		dialog.setCancelText(translate("note.dialog.cancel", "Abbrechen"));
		dialog.setCancelButtonTheme("small");
		// Only saving writes to the model; cancel leaves the stored note unchanged.
		dialog.setConfirmButton(translate("note.dialog.save", "Speichern"), e -> writeNote(text.getValue()), "small primary");
		dialog.addThemeName(IFConfirmDialogVariant.WIDTH_MEDIUM.getVariantName());
		dialog.open();
		// Focus is set after open so the cursor lands in the text.
		text.focus();
	}

	/** Whether a case is open and its model has a field for the note. */
	private boolean isModelAvailable() {
		try {
			// The product is checked first. Any runtime exception counts as no model and is logged
			// only at FINE.
			return Services.getInstance().getCurrentProduct().isPresent() && Services.getInstance().getCurrentModel().hasField(modelId);
		} catch (RuntimeException e) {
			getLogger().log(Level.FINE, String.format("no model for the note %s", modelId), e);
			return false;
		}
	}

	private String readNote() {
		try {
			final Object value = new com.calbetra.fk.A.ModelValueAccessor() {}.getModelValue(Services.getInstance().getCurrentModel(), modelId);
			// A missing value reads as an empty note. A read failure also gives "" and is logged.
			return value == null ? "" : value.toString();
		} catch (RuntimeException e) {
			getLogger().log(Level.WARNING, String.format("cannot read the note %s", modelId), e);
			return "";
		}
	}

	private void writeNote(String note) {
		try {
			// A blank note is stored as null, so it no longer counts as an existing note.
			final String value = note == null || note.isBlank() ? null : note;
			new com.calbetra.fk.A.ModelValueAccessor() {}.setModelValue(Services.getInstance().getCurrentModel(), modelId, value);
			// The icon is recolored only after a successful write.
			markIfNoteExists();
		} catch (RuntimeException e) {
			// A failed save is only logged; the user is not told.
			getLogger().log(Level.SEVERE, String.format("cannot store the note %s", modelId), e);
		}
	}

	private void markIfNoteExists() {
		if (isVisible()) {
			// Reads the model again. A null color restores the default; the primary color marks an
			// existing note.
			icon.setColor(readNote().isEmpty() ? null : "var(--lumo-primary-color)");
		}
	}

	private String translate(String key, String fallback) {
		final String text = getTranslation(key);
		return text == null || text.startsWith("!") ? fallback : text;
	}

	/** The note dialog; closed with the other overlays when the window closes. */
	private static final class NoteDialog extends ConfirmDialog implements IFHasClose {

		private static final long serialVersionUID = 1L;

		NoteDialog() {
			setId("if-note-dialog");
		}
	}
}
