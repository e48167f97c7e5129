/*
 * Builds a Vaadin view for managing annexes: a required category combo box, an upload area with
 * size, type and count validators, a dropbox panel with a QR code and a download-all button, and a
 * CRUD grid with filter cells and per-row action icons. All content is rebuilt on every attach:
 * the presenter is initialised with this view, the layout is created, a ticket is requested and
 * any preselected category is applied. The package-private setters wrap their changes in
 * ui.access, so they may be called from threads that do not hold the session lock. The presenter
 * and the few long-lived components created in the constructor are shared across attaches.
 */
package com.calbetra.lujp.ui.annexes;

import com.calbetra.component.crud.IFCrudRefreshEvent;
import com.calbetra.component.pdfviewer.IFPdfViewer;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.components.FlexBoxLayout;
import com.calbetra.lujp.ui.views.ViewContentLayout;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.AnnexMetadata;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.crud.BinderCrudEditor;
import com.vaadin.flow.component.crud.Crud;
import com.vaadin.flow.component.crud.CrudEditor;
import com.vaadin.flow.component.crud.CrudI18n;
import com.vaadin.flow.component.formlayout.FormLayout;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H6;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.FlexLayout;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.progressbar.ProgressBar;
import com.vaadin.flow.component.progressbar.ProgressBarVariant;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.textfield.TextFieldVariant;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.renderer.LocalDateTimeRenderer;
import com.vaadin.flow.data.renderer.TemplateRenderer;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.function.SerializablePredicate;
import com.vaadin.flow.server.AbstractStreamResource;
import com.vaadin.flow.server.StreamResource;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.text.NumberFormat;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Optional;
import java.util.logging.Level;

/**
 * Vaadin Div that hosts the whole annex screen; getLogger comes from Loggable and
 * createTableContentLayout from ViewContentLayout.
 */
public class AnnexViewComponent extends Div implements Loggable, ViewContentLayout {
	
	private static final long serialVersionUID = 3535081978069074480L;
	/**
	 * Stays null until the first attach, because createContent creates a new AnnexCrud each time
	 * the view is attached.
	 */
	private AnnexCrud annexMngr;
	private final AnnexPresenter presenter;
	private FlexBoxLayout dropBoxArea;
	/**
	 * One width shared by the dropbox area and the vertical layout around it, so the QR image and
	 * the download button line up.
	 */
	private final String dropBoxAreaSize = "250px";
	private final ProgressBar dropBoxProgressBar;
	private final ConfirmDialog dropBoxDownloadDialog;
	private final H6 dropBoxDownloadDialogHeader;
	private final Div uploadContainer;
	/**
	 * Assigned in createContent, so it is null before the first attach; onAttach and
	 * resetCategoriesValue both depend on it having been built.
	 */
	private ComboBox<AnnexCategoryBean> categories;
	private Optional<String> dialogId;
	
	public AnnexViewComponent() {
		// Delegates with a null id, which the other constructor turns into Optional.empty, so no
		// category is preselected.
		this(null);
	}
	
	public AnnexViewComponent(String dialogId) {
		super();
		setId("annexManagerView");
		// Wrapped in an Optional so getPreselectedCategory can receive an empty value instead of
		// null.
		this.dialogId = Optional.ofNullable(dialogId);
		dropBoxArea = new FlexBoxLayout();
		dropBoxArea.setId("dropBoxArea");
		dropBoxArea.setMaxWidth(dropBoxAreaSize);
		dropBoxArea.setWidth(dropBoxAreaSize);
		dropBoxArea.getStyle().set("word-wrap", "break-word");
		dropBoxArea.removePadding();
		dropBoxArea.setFlexDirection(FlexLayout.FlexDirection.COLUMN);
		dropBoxProgressBar = new ProgressBar();
		dropBoxProgressBar.addThemeVariants(ProgressBarVariant.LUMO_SUCCESS);
		dropBoxDownloadDialog = new ConfirmDialog();
		dropBoxDownloadDialog.setId("dropBoxDownloadDialog");
		// Reject and cancel are turned off, so the confirm button, which only closes the dialog,
		// is the single way to dismiss it.
		dropBoxDownloadDialog.setRejectable(false);
		dropBoxDownloadDialog.setCancelable(false);
		dropBoxDownloadDialog.setConfirmButton(getTranslation("close.button"), e -> dropBoxDownloadDialog.close(), "small primary");
		dropBoxDownloadDialog.add(dropBoxProgressBar);
		dropBoxDownloadDialogHeader = new H6();
		dropBoxDownloadDialog.setHeader(dropBoxDownloadDialogHeader);
		// Kept as a field for the life of the view; onAttach empties it before createContent adds
		// a fresh upload and its warning rows.
		uploadContainer = new Div();
		// Created once here; it is initialised with this view on every attach rather than rebuilt.
		presenter = new AnnexPresenter();
	}
	
	/**
	 * @return the annexMngr (default: <code>null</code>)
	 */
	public final AnnexCrud getAnnexMngr() {
		return annexMngr;
	}
	
	/* (non-Javadoc)
	 * @see com.vaadin.flow.component.Component#onAttach(com.vaadin.flow.component.AttachEvent)
	 */
	@Override
	protected void onAttach(AttachEvent event) {
		super.onAttach(event);
		// Runs before createContent, which reads the data provider and the category lists from the
		// presenter.
		presenter.init(this);
		// A previous attach left its upload and warning rows here; without this step they would
		// remain next to the new upload.
		uploadContainer.removeAll();
		// Drops the previous layout so that reattaching does not stack a second copy of the
		// content.
		removeAll();
		add(createContent());
		//request for a ticket and cache it in the ui
		getPresenter().requestAndCacheTicket();
		//load possible preselected category
		Optional<AnnexCategoryBean> category = getPresenter().getPreselectedCategory(getDialogId(), getLocale());
		//set preselected category if possible
		if (categories != null && category.isPresent()) {
			categories.setValue(category.get());
		}
	}
	
	/* (non-Javadoc)
	 * @see com.vaadin.flow.component.Component#onDetach(com.vaadin.flow.component.DetachEvent)
	 */
	@Override
	protected void onDetach(DetachEvent event) {
		// A failure while releasing presenter resources is only logged, so super.onDetach still
		// runs.
		try {
			if (getPresenter() != null) {
				getPresenter().releaseResources();
			}
		} catch(Exception e) {
			getLogger().log(Level.WARNING, "#onDetach: errors when releasing resources", e);
		}
		super.onDetach(event);
	}
	
	/**
	 * @return the layout containing all the other components
	 * @see ViewContentLayout#createTableContentLayout()
	 */
	private final Component createContent() {
		// Base layout from ViewContentLayout; categories, the upload row and the CRUD grid are
		// added to it at the end.
		FlexBoxLayout content = createTableContentLayout();
		Binder<AnnexMetadata> binder = new Binder<>(AnnexMetadata.class);
		// The same binder is passed to both the crud and its editor, so the edit handler below can
		// set the bean directly on it.
		annexMngr = new AnnexCrud(binder, createEditor(binder));
		annexMngr.setDataProvider(getPresenter().getDataProvider());
		// Handles the crud editor's own delete button: the item is deleted and a refresh event is
		// fired on the grid; any failure is logged and shown as a three-second error toast.
		annexMngr.addDeleteListener(deleteEvent -> {
			try {
				getPresenter().deleteAnnex(deleteEvent.getItem(), Services.getInstance());
				//fire a refresh event to request a refresh
				ComponentUtil.fireEvent(annexMngr.getGrid(), new IFCrudRefreshEvent(annexMngr.getGrid(), true));
			} catch (Exception e) {
				getLogger().log(Level.SEVERE, String.format("%s#deleteAnnex: failed to delete annex:%s", getClass().getSimpleName(), deleteEvent.getItem().getName()), e);
				Notification errorNotification = new Notification(
					getTranslation("annexcrud.grid.action.delete.error", deleteEvent.getItem().getName()), 
					3000, 
					Notification.Position.BOTTOM_CENTER);
				errorNotification.addThemeVariants(NotificationVariant.LUMO_ERROR);
				errorNotification.open();
			}
		});
		// Saves edits through the presenter; unlike delete, no refresh event is fired here, and
		// failures show a translated error notification.
		annexMngr.addSaveListener(saveEvent -> {
			try {
				getPresenter().updateAnnex(saveEvent.getItem(), Services.getInstance());
			} catch (Exception e) {
				getLogger().log(Level.SEVERE, String.format("%s#saveAnnex: failed to save annex:%s", getClass().getSimpleName(), saveEvent.getItem().getName()), e);
				//show error notification
				UIUtils.showErrorNotification(getUI(), "annex.save.notification.error");
			}
		});
		CrudI18n i18nProps = this.annexMngr.getI18nProperties(getLocale());
		//icons for the actionColumn
		Grid.Column<AnnexMetadata> actionColumn = this.annexMngr.getGrid().addColumn(
			TemplateRenderer.<AnnexMetadata>of(
				"<vaadin-horizontal-layout id='annexes-action-icons-container' theme='annexes-action-icons-container-theme'>" 
				//add the delete icon
				+ String.format(
					"<iron-icon id='annexes-deleterow-icon' icon='icons:delete-forever' "
					+ "on-click='deleteAnnex' title='%s' aria-label='%s'></iron-icon>", 
					i18nProps.getDeleteItem(), i18nProps.getDeleteItem()) 
				//add the edit icon
				+ String.format(
					"<iron-icon id='annexes-editannex-icon' icon='editor:mode-edit' "
					+ "on-click='editAnnex' title='%s' aria-label='%s'></iron-icon>", 
					i18nProps.getEditItem(), i18nProps.getEditItem())
				//add the details icon	
				+ String.format(
					"<iron-icon id='annexes-details-icon' icon='icons:chrome-reader-mode' "
					+ "on-click='viewAnnex' title='%s' aria-label='%s'></iron-icon>", 
					getTranslation("annexcrud.grid.action.view"), getTranslation("annexcrud.grid.action.view")))
			.withEventHandler("editAnnex", editedItem -> {
				// The binder bean and the editor item are both set before edit opens the editor in
				// existing-item mode, so the form shows this row's values.
				this.annexMngr.getEditorBinder().setBean(editedItem);
				this.annexMngr.getEditor().setItem(editedItem);
				this.annexMngr.edit(editedItem, Crud.EditMode.EXISTING_ITEM);
			})
			.withEventHandler("viewAnnex", detailedItem -> {
				try {
					// Opening is delegated to the presenter; any exception is logged and reported
					// as a three-second error toast.
					getPresenter().openAnnex(detailedItem);
				} catch (Exception e) {
					getLogger().log(Level.SEVERE, String.format("%s#openAnnex: failed to open annex:%s", getClass().getSimpleName(), detailedItem.getName()), e);
					Notification errorNotification = new Notification(
						getTranslation("annexcrud.grid.action.view.error", detailedItem.getName()), 
						3000, 
						Notification.Position.BOTTOM_CENTER);
					errorNotification.addThemeVariants(NotificationVariant.LUMO_ERROR);
					errorNotification.open();	
				}
			})
			.withEventHandler("deleteAnnex", itemToDelete -> {
				try {
					// The outer catch covers creating and opening the dialog only.
					AnnexDeleteConfirmDialog dialog = new AnnexDeleteConfirmDialog();
					// Deletion happens only after confirmation; the surrounding try only covers
					// creating and opening the dialog, so the listener reports its own failure.
					dialog.addConfirmListener(confirmEvent -> {
						try {
							getPresenter().deleteAnnex(itemToDelete, Services.getInstance());
							//fire a refresh event to request a refresh
							ComponentUtil.fireEvent(annexMngr.getGrid(), new IFCrudRefreshEvent(annexMngr.getGrid(), true));
						} catch (Exception e) {
							getLogger().log(Level.SEVERE, String.format("%s#deleteAnnex: failed to delete annex:%s", getClass().getSimpleName(), itemToDelete.getName()), e);
							UIUtils.showErrorNotification(getUI(), "annexcrud.grid.action.delete.error", itemToDelete.getName());
						}
				 	});
					dialog.open();
				} catch (Exception e) {
					getLogger().log(Level.SEVERE, String.format("%s#deleteAnnex: failed to delete annex:%s", getClass().getSimpleName(), itemToDelete.getName()), e);
					Notification errorNotification = new Notification(
						getTranslation("annexcrud.grid.action.delete.error", itemToDelete.getName()), 
						3000, 
						Notification.Position.BOTTOM_CENTER);
					errorNotification.addThemeVariants(NotificationVariant.LUMO_ERROR);
					errorNotification.open();
				}
			}));
		actionColumn.setKey("actionColumn");
		actionColumn.setResizable(false);
		actionColumn.setTextAlign(ColumnTextAlign.START);
		actionColumn.setFlexGrow(0);
		// Width comes from a CSS custom property, so the stylesheet controls it; flex grow 0 keeps
		// the column from stretching.
		actionColumn.setWidth("var(--ifactory-annexes-action-column-width)");
		actionColumn.setFrozen(true);
		// Every row gets the same class name, which the stylesheet can target.
		actionColumn.setClassNameGenerator(item -> {
			return "annexes-actionColumnClass";
		});
		//Name column
		Grid.Column<AnnexMetadata> nameColumn = this.annexMngr.getGrid()
			.addColumn(item -> item.getName())
			.setHeader(getTranslation("annexcrud.grid.column.name"));
		nameColumn.setId("name");
		nameColumn.setKey("name");
		// The sort property name is handed to the data provider in the query when the user sorts
		// by this column.
		nameColumn.setSortProperty("name");
		nameColumn.setFrozen(false);
		nameColumn.setTextAlign(ColumnTextAlign.START);
		nameColumn.setAutoWidth(true);
		//add footer
		nameColumn.setFooter(getTranslation("annexcrud.grid.footer.totalLabel"));
		//Type column
		Grid.Column<AnnexMetadata> typeColumn = this.annexMngr.getGrid()
			.addComponentColumn(item -> new Span(getPresenter().getCategoryLabel(Services.getInstance(), item.getType(), getLocale())))
			.setHeader(getTranslation("annexcrud.grid.column.type"));
		typeColumn.setId("type");
		typeColumn.setKey("type");
		typeColumn.setSortProperty("type");
		typeColumn.setTextAlign(ColumnTextAlign.START);
		typeColumn.setAutoWidth(true);
		//size
		NumberFormat mbFormat = NumberFormat.getInstance(getLocale());
		mbFormat.setMaximumFractionDigits(3);
		Grid.Column<AnnexMetadata> sizeColumn = this.annexMngr.getGrid()
			.addComponentColumn(item -> new Span(mbFormat.format(getPresenter().bytesToMB(item.getSize().doubleValue()))))
			.setHeader(getTranslation("annexcrud.grid.column.size"));
		sizeColumn.setId("size");
		sizeColumn.setKey("size");
		sizeColumn.setSortProperty("size");
		sizeColumn.setTextAlign(ColumnTextAlign.START);
		//footer with the total size, updated on every data change
		sizeColumn.setFooter(new Span(mbFormat.format(getPresenter().bytesToMB(getPresenter().getTotalAnnexesSize()))));
		getPresenter().getDataProvider().addDataProviderListener(event -> {
			sizeColumn.setFooter(new Span(mbFormat.format(getPresenter().bytesToMB(getPresenter().getTotalAnnexesSize()))));
		});
		sizeColumn.setAutoWidth(true);
		//Mime Type Column
		Grid.Column<AnnexMetadata> mimeTypeColumn = this.annexMngr.getGrid()
			.addColumn(item -> item.getMimeType())
			.setHeader(getTranslation("annexcrud.grid.column.mimeType"));
		mimeTypeColumn.setId("mimeType");
		mimeTypeColumn.setKey("mimeType");
		mimeTypeColumn.setSortProperty("mimeType");
		mimeTypeColumn.setTextAlign(ColumnTextAlign.START);
		mimeTypeColumn.setAutoWidth(true);
		//Creation Date Column
		Grid.Column<AnnexMetadata> creationDateColumn = this.annexMngr.getGrid()
			.addColumn(
					new LocalDateTimeRenderer<>(item -> item.getCreationDateAsLocalDateTime(), DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.MEDIUM).withLocale(getLocale()))
		).setHeader(getTranslation("annexcrud.grid.column.creationdate"));
		creationDateColumn.setId("creationDate");
		creationDateColumn.setKey("creationDate");
		creationDateColumn.setSortProperty("creationDate");
		creationDateColumn.setTextAlign(ColumnTextAlign.START);
		creationDateColumn.setAutoWidth(true);
		//Inserting the toolbar above the CRUD Mngr grid
		HeaderRow filtersRow = annexMngr.getGrid().appendHeaderRow();
		//name filter
		TextField filterByName = new TextField();
		// With ON_BLUR the value is committed only when focus leaves the field; the blur listener
		// then copies it into the filter.
		filterByName.setValueChangeMode(ValueChangeMode.ON_BLUR);
		filterByName.setClearButtonVisible(true);
		filterByName.setAutoselect(true);
		filterByName.addThemeVariants(TextFieldVariant.LUMO_SMALL);
		filterByName.addBlurListener(event -> {
			getPresenter().getFilter().setName(filterByName.getValue());
			// The filter object is changed in place and then passed back through setFilter so the
			// grid applies it.
			getPresenter().setFilter(getPresenter().getFilter());
		});
		filtersRow.getCell(nameColumn).setComponent(filterByName);
		//type filter
		ComboBox<AnnexCategoryBean> filterByType = new ComboBox<>();
		filterByType.getElement().setAttribute("theme", "small");
		filterByType.setClearButtonVisible(true);
		filterByType.setPlaceholder(getTranslation("annex.category.placeholder"));
		filterByType.setId("annex-categories-filter");
		filterByType.setMaxWidth("30em");
		filterByType.setItems(getPresenter().getListOfCategories(getLocale()));
		filterByType.setItemLabelGenerator(category -> {
			return category.getText();
		});
		filterByType.addValueChangeListener(event -> {
			// An empty selection sets the type to null, which removes the type condition from the
			// filter.
			getPresenter().getFilter().setType(event.getValue() != null ? event.getValue().getCode() : null);
			getPresenter().setFilter(getPresenter().getFilter());
		});
		filtersRow.getCell(typeColumn).setComponent(filterByType);
		HorizontalLayout actionHeaderRowLayout = new HorizontalLayout();
		actionHeaderRowLayout.setId("annexes-action-filter-header");
		actionHeaderRowLayout.getThemeList().add("annexes-action-filter-header-theme");
		actionHeaderRowLayout.setWidth("var(--ifactory-csmngr-action-column-width)");
		actionHeaderRowLayout.setSpacing(false);
		actionHeaderRowLayout.setPadding(false);
		actionHeaderRowLayout.setAlignItems(FlexComponent.Alignment.START);
		actionHeaderRowLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.START);
		//reset filters
		IronIcon clearFilter = new IronIcon("icons", "clear");
		clearFilter.setId("annexes-clearfilter-icon");
		clearFilter.getElement().setAttribute("aria-label", getTranslation("annexcrud.grid.action.reset.search"));
		clearFilter.getElement().setAttribute("title", getTranslation("annexcrud.grid.action.reset.search"));
		// Resets both filter fields and the filter itself, then applies it once more; clearing the
		// combo also triggers its own value-change listener, which already nulls the type.
		clearFilter.addClickListener(event -> {
			//reset name
			filterByName.setValue(filterByName.getEmptyValue());
			getPresenter().getFilter().setName(null);
			//reset type
			filterByType.setValue(filterByType.getEmptyValue());
			getPresenter().getFilter().setType(null);
			//refresh the grid
			getPresenter().setFilter(getPresenter().getFilter());
		});
		//search
		IronIcon searchFilter = new IronIcon("icons", "search");
		searchFilter.setId("annexes-searchfilter-icon");
		searchFilter.getElement().setAttribute("aria-label", getTranslation("annexcrud.grid.action.search"));
		searchFilter.getElement().setAttribute("title", getTranslation("annexcrud.grid.action.search"));
		// Reapplies the current filter object unchanged.
		searchFilter.addClickListener(event -> {
			//perform search
			getPresenter().setFilter(getPresenter().getFilter());
		});
		actionHeaderRowLayout.add(clearFilter, searchFilter);
		//set the action icons in the table (top of the grid) for the actions
		filtersRow.getCell(actionColumn).setComponent(actionHeaderRowLayout);
		//add upload fields
		HorizontalLayout uploadLayout = new HorizontalLayout();
		uploadLayout.setAlignItems(FlexComponent.Alignment.START);
		uploadLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
		uploadLayout.setMargin(false);
		uploadLayout.setPadding(false);
		uploadLayout.setSpacing(true);
		// Holds uploaded files in memory, keyed by file name; the succeeded listener removes each
		// entry in its finally block.
		AnnexMultiFileMemoryBuffer uploadBuffer = new AnnexMultiFileMemoryBuffer();
		AnnexUpload upload = new AnnexUpload(uploadBuffer);
		ApplicationService services = Services.getInstance();
		// Four validators are chained on the upload: maximum size (5000000 bytes when the key is
		// missing), minimum size, accepted MIME types from a comma-separated list, and the total
		// number of annexes.
		upload.addValidator(
			//add the validator for the maximum upload size
			new AnnexMaxSizeValidator(
				getTranslation("annex.upload.i18n.error.fileIsTooBig"), 
				services.getAppConfiguration().getLong("annex.upload.maxSize", 5000000L))
			//add the validator for the minimum upload size
			).addValidator(
				new AnnexMinSizeValidator(
					getTranslation("annex.upload.validation.minsize")))
			//add the validator for the mime type of the file
			.addValidator(
				new AnnexMimeTypeValidator(
					getTranslation("annex.upload.validation.incorrectFileType"), 
					services.getAppConfiguration().getList("annex.upload.acceptedTypes", ",")))
			//add a validator for the total number of annexes
			.addValidator(
				new AnnexTotalNumberValidator(
					getTranslation("annex.upload.validation.totalNumber"),
					services.getAppConfiguration().getInt("annex.upload.total.number")));
		// The drop label shows the configured total size converted to MB by the presenter.
		upload.setDropLabel(new Label(getTranslation("annex.upload.i18n.dropFiles.customMany", getPresenter().bytesToMB(services.getAppConfiguration().getDouble("annex.upload.totalSize")))));
		categories = new ComboBox<>();
		categories.getElement().setAttribute("theme", "small");
		categories.setLabel(getTranslation("annex.category.label"));
		// Marks the field as required in the UI; the upload depends on a selected category because
		// the succeeded listener reads its code.
		categories.setRequired(true);
		categories.setClearButtonVisible(true);
		categories.setPlaceholder(getTranslation("annex.category.placeholder"));
		categories.setId("annex-categories");
		categories.setMaxWidth("20em");
		categories.setItemLabelGenerator(category -> {
			return category.getText();
		});
		categories.setItems(getPresenter().getListOfCategories(getLocale()));
		//keys of the event data sent by the javascript file
		String eventDetailError = "event.detail.error";
		String eventFileName = "event.detail.file.name";
		// Fired by the client for each rejected file; the reason is logged and a warning row with
		// file name and message is added to the upload container.
		upload.getElement().addEventListener("file-reject", event -> {
			//get the data as json object			
			JsonObject eventData = event.getEventData();
			getLogger().log(Level.WARNING, String.format("%s - %s", eventData.getString(eventFileName), eventData.getString(eventDetailError)));
			//add a warning row for every file that was rejected containing the name of the file as well as the message of the validation error
			uploadContainer.add(getWarningRow(eventData));
		})
		//event data
		.addEventData(eventFileName)
		//error detail data
		.addEventData(eventDetailError);
		upload.addSucceededListener(event -> {
			//check whether we have created data that have been validated successfully
			try {
				// The buffered file is looked up by name; the content length and the chosen
				// category code are set on it before the server-side check.
				AnnexFileData data = uploadBuffer.getFileData(event.getFileName());
				data.setContentLength(event.getContentLength());
				//add the category code to these file data
				data.setType(categories.getValue().getCode());
				// Runs the same validator chain on the server; if it fails, a client function
				// marks the file in the upload list with the message instead of storing it.
				Optional<String> validationError = upload.validate(data, Services.getInstance());
				if (validationError.isPresent()) {
					getUI().ifPresent(ui -> ui.getPage().executeJs("annexUploadMarkFileWithError($0, $1, $2)", upload.getElement(), event.getFileName(), validationError.get()));
				} else {
					getPresenter().addAnnex(data, Services.getInstance());
				}
			} catch(Exception e) {
				getLogger().log(Level.SEVERE, String.format("%s#addAnnex: error adding annex", getClass().getSimpleName()), e);
				//mark with an error
				getUI().ifPresent(ui -> ui.getPage().executeJs("annexUploadMarkFileWithError($0, $1, $2)", upload.getElement(), event.getFileName(), getTranslation("annex.upload.adding.error")));
				// The finally block below still runs after this return, so the buffer is cleaned
				// on success and on failure alike.
				return;
			} finally {
				uploadBuffer.clean(event.getFileName());
			}
		});
		uploadContainer.add(upload);
		// Changing the category sets the upload limit, clears earlier upload warnings, resets the
		// dropbox text and, when a value is present, ties the category to the ticket.
		categories.addValueChangeListener(event -> {
			//enable the upload once a category has been chosen
			if (event.getValue() != null) {
				// A chosen category sets the file limit from configuration; clearing it sets 0 on
				// the next line.
				upload.setMaxFiles(Services.getInstance().getAppConfiguration().getInt("annex.upload.total.number"));
			} else {
				upload.setMaxFiles(0);
			}
			//clear the list of loaded files
			clearFileList(upload, uploadContainer);
			//clear dropbox content
			setDropBoxAreaContent(getTranslation("annex.dropbox.available"));
			//associate the category with the current ticket
			if (event.getValue() != null) {
				getPresenter().associateCategoryWithTicket(event.getValue());	
			}
		});
		uploadLayout.addAndExpand(uploadContainer);
		//dropbox that shows the QR code and the download all button
		VerticalLayout dropbox = new VerticalLayout();
		dropbox.setPadding(false);
		dropbox.setMargin(false);
		dropbox.setAlignItems(FlexComponent.Alignment.START);
		dropbox.setJustifyContentMode(FlexComponent.JustifyContentMode.START);
		dropbox.setMaxWidth(dropBoxAreaSize);
		uploadLayout.setAlignSelf(FlexComponent.Alignment.START, dropbox);
		// Placeholder text that stays until one of the setDropBoxAreaContent methods replaces the
		// area's children.
		Label tempLoadingScreen = new Label(getTranslation("annex.dropbox.loading"));
		this.dropBoxArea.add(tempLoadingScreen);
		dropbox.add(this.dropBoxArea);
		Button dropboxButton = new Button(getTranslation("annex.dropbox.download.button"));
		// Clears the upload list, resets the progress bar to its minimum with the success theme,
		// empties the header, opens the dialog and only then starts the download.
		dropboxButton.addClickListener(event -> {
			//clear recently uploaded annexes
			clearFileList(upload, uploadContainer);
			//open the dialog
			dropBoxProgressBar.setMin(0);
			dropBoxProgressBar.setValue(dropBoxProgressBar.getMin());
			dropBoxProgressBar.setThemeName("success");
			setDropBoxDialogHeader("");
			dropBoxDownloadDialog.open();
			//perform download
			getPresenter().downloadAnnexes(Services.getInstance(), Services.getInstance().getAppConfiguration(), getLocale());
		});
		dropbox.add(dropboxButton);
		dropbox.setDefaultHorizontalComponentAlignment(FlexComponent.Alignment.CENTER);
		uploadLayout.add(dropbox);
		// Order on screen: category combo on top, upload row with the dropbox panel below it, then
		// the grid.
		content.add(categories, uploadLayout, annexMngr);
		return content;
	}
	
	/**
	 * Reads the same keys that are registered as event data on the file-reject listener.
	 */
	private final Component getWarningRow(JsonObject eventData) {
		return getWarningRow(
			eventData.getString("event.detail.file.name"), 
			eventData.getString("event.detail.error")
		);
	}
	
	/**
	 * The row id is what clearFileList looks for when it removes warning rows; the dismiss icon
	 * removes just this row.
	 */
	private final Component getWarningRow(String fileName, String errorMessage) {
		HorizontalLayout row = new HorizontalLayout();
		row.setId("upload-warningrow-container");
		row.getThemeList().add("upload-warningrow-container-theme");
		row.setPadding(false);
		row.setMargin(false);
		row.setSpacing(true);
		row.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		IronIcon warning = new IronIcon("icons", "error-outline");
		warning.setId("upload-error-icon");
		Div fileNameContainer = new Div();
		// A missing file name is shown as empty text rather than null.
		fileNameContainer.setText(fileName != null ? fileName : "");
		Div messageContainer = new Div();
		messageContainer.setText(errorMessage);
		//set red text
		messageContainer.getStyle().set("color", "var(--lumo-error-text-color)");
		Div textElementContainer = new Div(fileNameContainer, messageContainer);
		textElementContainer.setId("list-item-container");
		textElementContainer.getStyle().set("margin-left", "var(--lumo-space-xs)");
		row.expand(textElementContainer);
		IronIcon dismissError = new IronIcon("icons", "clear");
		dismissError.setId("upload-clear-error-icon");
		dismissError.addClickListener(event -> row.getElement().removeFromParent());
		row.add(warning, textElementContainer, dismissError);
		return row;
	}
	
	/**
	 * Editor form with its own local category combo, which shadows the field of the same name; the
	 * converter maps between category beans and the String type code stored in AnnexMetadata.
	 */
	private final CrudEditor<AnnexMetadata> createEditor(Binder<AnnexMetadata> binder) {
		FormLayout layout = new FormLayout();
		ComboBox<AnnexCategoryBean> categories = new ComboBox<>();
		categories.getElement().setAttribute("theme", "small");
		categories.setLabel(getTranslation("annex.category.label"));
		categories.setRequiredIndicatorVisible(true);
		categories.setClearButtonVisible(true);
		categories.setPlaceholder(getTranslation("annex.category.placeholder"));
		categories.setId("annex-categories-edit");
		categories.setMaxWidth("30em");
		categories.setItems(getPresenter().getListOfCategories(getLocale()));
		categories.setItemLabelGenerator(category -> {
			return category.getText();
		});
		categories.setAutofocus(true);
		layout.add(categories);
		//category validation
		SerializablePredicate<String> typePredicate = source -> {
			return source != null && !source.isEmpty();
		};
		binder
			.forField(categories)
			.withConverter(new AnnexCategoryConverter(getPresenter().getListOfCategories(getLocale())))
			.withValidator(typePredicate, getTranslation("annexcrud.editor.category.validation"))
			.bind(AnnexMetadata::getType, 
				(AnnexMetadata bean, String type) -> {
					bean.setType(type);
			});
		//Create the default editor
		return new BinderCrudEditor<>(binder, layout);
	}
	/**
	 * @return the presenter
	 */
	private final AnnexPresenter getPresenter() {
		return presenter;
	}
	
	/**
	 * @param upload the upload whose file list is reset
	 * @param component the container whose warning rows are removed
	 */
	private final void clearFileList(AnnexUpload upload, Component component) {
		// Removes only the children whose id marks them as warning rows, so the upload component
		// in the container stays.
		component
		.getChildren()
		.filter(child -> {
			return child.getId().isPresent() && "upload-warningrow-container".equals(child.getId().get());
		})
		.forEach(child -> { 
			child.getElement().removeFromParent();
		});
		//refresh properties of the iron list
		upload.getElement().setPropertyJson("files", Json.createArray());
	}
	
	/**
	 * Replaces the dropbox area's children with a single label; nothing happens when the view is
	 * not attached to a UI.
	 */
	final void setDropBoxAreaContent(String text) {
		getUI().ifPresent(ui -> {
			ui.access(() -> {
				dropBoxArea.removeAll();
				dropBoxArea.add(new Label(text));
			});
		});
	}
	
	final void setDropBoxAreaContent(final byte[] qrCode) {
		getUI().ifPresent(ui -> {
			ui.access(() -> {
				dropBoxArea.removeAll();
				//create a stream resource out of the image file
				StreamResource res = new StreamResource(qrCode.hashCode() + ".png", 
				() -> {
					return new ByteArrayInputStream(qrCode);
				});
				Image img = new Image(res, getTranslation("annex.qrcode.alt"));
				img.setTitle(getTranslation("annex.qrcode.alt"));
				dropBoxArea.add(img);
			});
		});
	}
	
	/**
	 * Adds to the current value rather than setting it; for example a bar at 0.2 increased by 0.3
	 * becomes 0.5.
	 */
	final void increaseProgressBar(double value) {
		getUI().ifPresent(ui -> {
			ui.access(() -> {
				double newValue = value + dropBoxProgressBar.getValue();
				dropBoxProgressBar.setValue(newValue);
			});
		});
	}
	
	/**
	 * @param header the text of the download dialog header
	 */
	final void setDropBoxDialogHeader(String header) {
		// The text is used as given; the download click handler passes an empty string to clear
		// the header.
		getUI().ifPresent(ui -> ui.access(() -> {
			dropBoxDownloadDialogHeader.setText(header);
		}));
	}

	/**
	 * @param transKey the key to translate
	 * @param params to be injected in the string
	 */
	final void setDropBoxDialogStaticHeader(String transKey, Object ...params) {
		// Translates the key with the given parameters inside the UI access block.
		getUI().ifPresent(ui -> ui.access(() -> {
			dropBoxDownloadDialogHeader.setText(getTranslation(transKey, params));
		}));
	}
	
	/**
	 * @param fileName the name of the file
	 * @param errorDetail the error message shown for the file
	 */
	final void addUploadContainerWarningRow(String fileName, String errorDetail) {
		// Same row as for client rejections, but callable from outside the request thread.
		getUI().ifPresent(ui -> ui.access(() -> {
			uploadContainer.add(getWarningRow(fileName, errorDetail));
		}));
	}
	
	/**
	 * refresh main grid
	 */
	final void refreshGrid() {
		getUI().ifPresent(ui -> {
			ui.access(() -> {
				// refreshAll also fires the data provider listener that rebuilds the total size
				// footer.
				getPresenter().getDataProvider().refreshAll();
			});
		});
	}
	
	/**
	 * after the downloads are complete -> load the annex count in the UI model
	 */
	final void afterDownloadOfAnnexes() {
		getUI().ifPresent(ui -> {
			ui.access(() -> {
				// Runs under the UI lock and passes the current UI id to Services.forUI.
				getPresenter().saveAnnexCountToModel(Services.forUI(ui.getUIId()));
			});
		});
	}
	
	final void setProgressBarErrorTheme() {
		// The next click on the download button sets the success theme again.
		getUI().ifPresent(ui -> ui.access(() -> dropBoxProgressBar.setThemeName("error")));
	}
	
	/**
	 * Reset the category combo box value
	 */
	final void resetCategoriesValue() {
		// Setting null fires the category listener: the upload limit drops to 0, the file list is
		// cleared and the dropbox text is reset.
		getUI().ifPresent(ui -> ui.access(() -> categories.setValue(null)));
	}
	
	/**
	 * @return the dialogId
	 */
	final Optional<String> getDialogId() {
		return dialogId;
	}
	
	/**
	 * @param streamResource for the PDF preview to display
	 */
	final void setPreviewPdfHref(AbstractStreamResource streamResource) {
		// Opens a new PDF viewer each time, titled with the resource name.
		new IFPdfViewer(streamResource, streamResource.getName()).open();
	}
	
}
