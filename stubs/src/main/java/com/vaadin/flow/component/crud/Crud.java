// Stand-in for com.vaadin.flow.component.crud.Crud, Vaadin's commercial CRUD component
// (vaadin-crud-flow, licence checked), which is not used. A small working replacement built on the
// free Grid, Dialog and Button, with only the members the program calls: a toolbar and a grid, an
// editor dialog (save, cancel, delete with confirmation), save and delete events.
package com.vaadin.flow.component.crud;

import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.HasTheme;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H3;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.shared.Registration;

/**
 * A grid of items with a toolbar above or below it and an editor dialog for one item. Save
 * validates the editor, writes the changes to the item, fires a {@link SaveEvent}, closes the
 * editor and refreshes the grid; delete asks for confirmation, fires a {@link DeleteEvent}, closes
 * the editor and refreshes the grid; cancel asks for confirmation when the editor has changes.
 */
@Tag("div")
public class Crud<E> extends Component implements HasSize, HasTheme {

	private static final long serialVersionUID = 1L;

	/** The theme name that puts the toolbar above the grid. */
	private static final String TOOLBAR_ON_TOP = "toolbar-on-top";

	/** Whether an item is new or already stored. */
	public enum EditMode {
		NEW_ITEM, EXISTING_ITEM
	}

	/**
	 * The toolbar starts empty here, while Vaadin's Crud shows a new-item button in it until
	 * setToolbar replaces the content.
	 */
	private final Div toolbar = new Div();
	private final Div gridContainer = new Div();
	private Grid<E> grid;
	private CrudEditor<E> editor;
	private Class<E> beanType;
	private CrudI18n i18n = CrudI18n.createDefault();

	private Dialog editorDialog;
	private EditMode editMode;
	private final H3 editorTitle = new H3();
	private final Button saveButton = new Button();
	private final Button cancelButton = new Button();
	private final Button deleteButton = new Button();

	public Crud() {
		// Unlike Vaadin's Crud, rendered as a vaadin-crud element with its own layout, this stub
		// is a plain div laid out with these inline flex styles.
		getElement().getStyle().set("display", "flex").set("flex-direction", "column");
		toolbar.addClassName("if-crud-toolbar");
		toolbar.getStyle().set("display", "flex").set("align-items", "center").set("padding", "var(--lumo-space-s) var(--lumo-space-m)")
				.set("background", "var(--lumo-contrast-5pct)").set("order", "1");
		gridContainer.addClassName("if-crud-grid");
		gridContainer.getStyle().set("flex", "1 1 auto").set("min-height", "0").set("display", "flex").set("flex-direction", "column");
		getElement().appendChild(gridContainer.getElement(), toolbar.getElement());

		saveButton.getElement().setAttribute("theme", "primary");
		saveButton.addClickListener(e -> save());
		cancelButton.getElement().setAttribute("theme", "tertiary");
		cancelButton.addClickListener(e -> cancel());
		deleteButton.getElement().setAttribute("theme", "tertiary error");
		deleteButton.addClickListener(e -> confirmDelete());
		updateTexts();
	}

	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		toolbar.getStyle().set("order", getElement().getThemeList().contains(TOOLBAR_ON_TOP) ? "-1" : "1");
	}

	// ---- parts

	public void setGrid(Grid<E> grid) {
		if (this.grid != null) {
			this.grid.getElement().removeFromParent();
		}
		this.grid = grid;
		grid.getElement().getStyle().set("flex", "1 1 auto");
		gridContainer.getElement().appendChild(grid.getElement());
	}

	public Grid<E> getGrid() {
		return grid;
	}

	public void setEditor(CrudEditor<E> editor) {
		this.editor = editor;
		editorDialog = null;
	}

	public CrudEditor<E> getEditor() {
		return editor;
	}

	public void setBeanType(Class<E> beanType) {
		this.beanType = beanType;
	}

	/** Replaces the content of the toolbar. */
	public void setToolbar(Component... components) {
		toolbar.removeAll();
		toolbar.add(components);
	}

	public void setI18n(CrudI18n i18n) {
		this.i18n = i18n;
		updateTexts();
	}

	public void setDataProvider(DataProvider<E, ?> dataProvider) {
		grid.setDataProvider(dataProvider);
	}

	// ---- editing

	/** Opens the editor with the item. */
	public void edit(E item, EditMode mode) {
		editMode = mode;
		editor.setItem(item, mode == EditMode.EXISTING_ITEM);
		deleteButton.setVisible(mode == EditMode.EXISTING_ITEM);
		updateTexts();
		getEditorDialog().open();
	}

	private Dialog getEditorDialog() {
		if (editorDialog == null) {
			editorDialog = new Dialog();
			editorDialog.setId(getId().map(id -> id + "-editor").orElse("crud-editor"));
			editorDialog.setModal(true);
			editorDialog.setCloseOnOutsideClick(false);
			editorDialog.setCloseOnEsc(true);
			editorDialog.addDialogCloseActionListener(e -> cancel());
			final Div footer = new Div();
			footer.getStyle().set("display", "flex").set("gap", "var(--lumo-space-s)").set("margin-top", "var(--lumo-space-m)");
			final Div spacer = new Div();
			spacer.getStyle().set("flex", "1");
			footer.getElement().appendChild(saveButton.getElement(), cancelButton.getElement(), spacer.getElement(),
					deleteButton.getElement());
			editorTitle.getStyle().set("margin-top", "0");
			editorDialog.add(editorTitle, editor.getView(), footer);
			editorDialog.addOpenedChangeListener(e -> {
				if (!e.isOpened() && editor.getItem() != null) {
					editor.clear();
				}
			});
		}
		return editorDialog;
	}

	private void save() {
		if (!editor.validate()) {
			return;
		}
		final E item = editor.getItem();
		editor.writeItemChanges();
		fireEvent(new SaveEvent<>(this, true, item));
		closeEditor();
	}

	private void cancel() {
		if (!editor.isDirty()) {
			closeEditor();
			return;
		}
		final CrudI18n.Confirmations.Confirmation confirmation = i18n.getConfirm().getCancel();
		final ConfirmDialog dialog = createConfirmation(confirmation, "cancel");
		dialog.setConfirmButtonTheme("primary");
		dialog.addConfirmListener(e -> closeEditor());
		dialog.open();
	}

	private void confirmDelete() {
		final E item = editor.getItem();
		final CrudI18n.Confirmations.Confirmation confirmation = i18n.getConfirm().getDelete();
		final ConfirmDialog dialog = createConfirmation(confirmation, "delete");
		dialog.setConfirmButtonTheme("primary error");
		dialog.addConfirmListener(e -> {
			fireEvent(new DeleteEvent<>(this, true, item));
			closeEditor();
		});
		dialog.open();
	}

	private ConfirmDialog createConfirmation(CrudI18n.Confirmations.Confirmation confirmation, String kind) {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setId(getId().map(id -> id + "-confirm-" + kind).orElse("crud-confirm-" + kind));
		dialog.setHeader(confirmation.getTitle());
		dialog.setText(confirmation.getContent());
		dialog.setConfirmText(confirmation.getButton().getConfirm());
		dialog.setCancelable(true);
		dialog.setCancelText(confirmation.getButton().getDismiss());
		dialog.setRejectable(false);
		return dialog;
	}

	private void closeEditor() {
		if (editorDialog != null) {
			editorDialog.close();
		}
		editor.clear();
		if (grid != null) {
			grid.getDataProvider().refreshAll();
		}
	}

	private void updateTexts() {
		editorTitle.setText(editMode == EditMode.NEW_ITEM ? i18n.getNewItem() : i18n.getEditItem());
		saveButton.setText(i18n.getSaveItem());
		cancelButton.setText(i18n.getCancel());
		deleteButton.setText(i18n.getDeleteItem());
	}

	// ---- events

	public Registration addSaveListener(ComponentEventListener<SaveEvent<E>> listener) {
		return addCrudListener(SaveEvent.class, listener);
	}

	public Registration addDeleteListener(ComponentEventListener<DeleteEvent<E>> listener) {
		return addCrudListener(DeleteEvent.class, listener);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Registration addCrudListener(Class type, ComponentEventListener listener) {
		return addListener(type, listener);
	}

	/** An event about one item of a crud. */
	public abstract static class CrudEvent<E> extends ComponentEvent<Crud<E>> {

		private static final long serialVersionUID = 1L;

		private final E item;

		protected CrudEvent(Crud<E> source, boolean fromClient, E item) {
			super(source, fromClient);
			this.item = item;
		}

		public E getItem() {
			return item;
		}
	}

	/** The editor saved its item (after writing the changes to it). */
	public static class SaveEvent<E> extends CrudEvent<E> {

		private static final long serialVersionUID = 1L;

		public SaveEvent(Crud<E> source, boolean fromClient, E item) {
			super(source, fromClient, item);
		}
	}

	/** The user confirmed deleting the item of the editor. */
	public static class DeleteEvent<E> extends CrudEvent<E> {

		private static final long serialVersionUID = 1L;

		public DeleteEvent(Crud<E> source, boolean fromClient, E item) {
			super(source, fromClient, item);
		}
	}
}
