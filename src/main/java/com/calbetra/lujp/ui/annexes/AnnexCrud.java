/*
 * Vaadin Crud for AnnexMetadata that builds its own grid, takes its editor and binder from the
 * caller, and localizes its labels through translation keys. The constructor configures the grid,
 * then sets the grid, editor and bean type, and finally runs initCrud. initCrud sets the id, full
 * size, toolbar theme and title, and applies the texts for the current locale. localeChange
 * reapplies those texts whenever the locale changes. The binder is only stored and handed back
 * through getEditorBinder.
 */
package com.calbetra.lujp.ui.annexes;

import com.calbetra.component.crud.IFCrudVariant;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.data.AnnexMetadata;
import com.vaadin.flow.component.crud.Crud;
import com.vaadin.flow.component.crud.CrudEditor;
import com.vaadin.flow.component.crud.CrudI18n;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.i18n.LocaleChangeEvent;
import com.vaadin.flow.i18n.LocaleChangeObserver;

import java.util.Locale;

public final class AnnexCrud extends Crud<AnnexMetadata> implements Loggable, LocaleChangeObserver {

	private static final long serialVersionUID = -3170430193518190276L;
	
	private Binder<AnnexMetadata> binder;

	public AnnexCrud(Binder<AnnexMetadata> binder, CrudEditor<AnnexMetadata> editor) {
		this.binder = binder;
		// The false argument stops the grid from creating columns from the bean's properties, so
		// it starts with no columns.
		var grid = new Grid<>(AnnexMetadata.class, false);
		grid.setId("annexes-grid");
		grid.setAllRowsVisible(false);
		grid.setColumnReorderingAllowed(true);
		// Selection mode is NONE and row details don't open on click, so clicking a row neither
		// selects it nor expands it.
		grid.setSelectionMode(Grid.SelectionMode.NONE);
		grid.setDetailsVisibleOnClick(false);
		grid.addThemeVariants(GridVariant.LUMO_WRAP_CELL_CONTENT);
		setGrid(grid);
		setEditor(editor);
		setBeanType(AnnexMetadata.class);
		initCrud();
		
	}

	public final Binder<AnnexMetadata> getEditorBinder(){
		return binder;
	}

	
	public final CrudI18n getI18nProperties(Locale locale) {
		// Starts from the default Crud texts and overrides the item labels, the cancel text and
		// both confirm dialogs with translations for the given locale. Any text not set here keeps
		// its default.
		var crudI18N = CrudI18n.createDefault();
		crudI18N.setNewItem(getTranslation("annexcrud.i18n.newitem", locale));
		crudI18N.setEditItem(getTranslation("annexcrud.i18n.edititem", locale));
		crudI18N.setSaveItem(getTranslation("annexcrud.i18n.saveitem", locale));
		crudI18N.setDeleteItem(getTranslation("annexcrud.i18n.deleteitem", locale));
		crudI18N.setEditLabel(getTranslation("annexcrud.i18n.editlabel", locale));
		
		crudI18N.setCancel(getTranslation("annexcrud.i18n.cancel", locale));
		
		crudI18N.getConfirm().getDelete().setTitle(getTranslation("annexcrud.i18n.confirm.delete.title", locale));
		crudI18N.getConfirm().getDelete().setContent(getTranslation("annexcrud.i18n.confirm.delete.content", locale));
		crudI18N.getConfirm().getDelete().getButton().setConfirm(getTranslation("annexcrud.i18n.confirm.delete.button.confirm", locale));
		crudI18N.getConfirm().getDelete().getButton().setDismiss(getTranslation("annexcrud.i18n.confirm.delete.button.dismiss", locale));
		
		crudI18N.getConfirm().getCancel().setTitle(getTranslation("annexcrud.i18n.confirm.cancel.title", locale));
		crudI18N.getConfirm().getCancel().setContent(getTranslation("annexcrud.i18n.confirm.cancel.content", locale));
		crudI18N.getConfirm().getCancel().getButton().setConfirm(getTranslation("annexcrud.i18n.confirm.cancel.button.confirm", locale));
		crudI18N.getConfirm().getCancel().getButton().setDismiss(getTranslation("annexcrud.i18n.confirm.cancel.button.dismiss", locale));
		
		return crudI18N;
	}

	@Override
	public void localeChange(LocaleChangeEvent event) {
		setI18n(getI18nProperties(event.getLocale()));
	}
	
	protected void initCrud() {
		setId("crud-annexes");
		setWidthFull();
		setHeightFull();
		addThemeName(IFCrudVariant.TOOLBAR_ON_TOP.getVariantName());
		var title = new Span(getTranslation("annexcrud.title"));
		// flex 1 lets the title take up the free width of the toolbar.
		title.getElement().getStyle().set("flex", "1");
		setToolbar(title);
		// The title above is translated once for the current locale. localeChange refreshes only
		// these i18n texts, not the title.
		setI18n(getI18nProperties(getLocale()));
	}
	

}
