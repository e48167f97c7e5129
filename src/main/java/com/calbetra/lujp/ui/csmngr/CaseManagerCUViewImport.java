package com.calbetra.lujp.ui.csmngr;

import com.calbetra.component.IFComponentUtil;
import com.calbetra.component.data.renderer.HtmlTextRenderer;
import com.calbetra.component.tabs.IFPaginatedTabs;
import com.calbetra.lujp.ui.csmngr.csimport.ImportData;
import com.calbetra.lujp.ui.csmngr.csimport.ImportDataMemoryBuffer;
import com.calbetra.lujp.ui.csmngr.csimport.ImportExtensionValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportMaxSizeValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportMinSizeValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportUpload;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductMetadataFilter;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrderBuilder;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.Icon;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.radiobutton.RadioButtonGroup;
import com.vaadin.flow.component.radiobutton.RadioGroupVariant;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.textfield.TextFieldVariant;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.provider.CallbackDataProvider;
import com.vaadin.flow.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.provider.ListDataProvider;
import com.vaadin.flow.data.renderer.TemplateRenderer;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.function.SerializablePredicate;
import com.vaadin.flow.shared.Registration;

import elemental.json.Json;
import elemental.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;

/**
 * Import step of the new-case wizard. The user answers whether to import previous-year data, then
 * picks a stored object from a grid or uploads a file. The last import is kept in the presenter,
 * so it survives when this view is rebuilt. Its parts talk to each other through component events
 * fired on this view.
 */
public class CaseManagerCUViewImport extends CaseManagerCUNewCaseView {

	private static final long serialVersionUID = 4139203567471358792L;

	// ========================
	// Public constructors
	// ========================

	/**
	 * Creates CaseManager view
	 * 
	 * @param caseManagerPresenter
	 *            The {@link CaseManagerPresenter} associated to this view (cannot be null)
	 * @param productMetadta
	 *            product metadata (cannot be null)
	 */
	public CaseManagerCUViewImport(ProductMetadata productMetadta, CaseManagerPresenter caseManagerPresenter) {
		super(productMetadta, caseManagerPresenter);
	}

	// ========================
	// Base component overrides
	// ========================

	/**
	 * Service attach method
	 */
	@Override
	protected void onAttach(AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// Set general content component
		setContent(getContentComponent());
		// Drop a previous year import made for a different metadata version
		PreviousYearImportObject previousImportObject = getCaseManagerPresenter().getObjectFromPreviousYearImport();
		// The presenter keeps the previous import across view changes. It can only be reused for
		// the same metadata version. On a mismatch it is dropped, and the clean event resets the
		// upload, messages and product name.
		if (previousImportObject != null && !previousImportObject.getMetaVersion().equals(getProductMetadata().getMetaVersion())) {
			// Delete previous year import object
			getCaseManagerPresenter().setObjectFromPreviousYearImport(null);
			// The clean event is fired on this view, which reaches the listeners registered while
			// the content was built.
			ComponentUtil.fireEvent(this, new CleanImportEvent(this, false));
		}
	}

	/**
	 * NewCase has forward navigation to: location view.
	 */
	@Override
	protected Optional<Class<? extends CaseManagerCUComponent>> getForwardNavigationTarget() {
		return Optional.of(CaseManagerCUViewLocation.class);
	}

	// ==============================
	//
	// Private methods
	//
	// ==============================

	/**
	 * Method to get component with content
	 * 
	 * @return the content layout
	 */
	private Component getContentComponent() {

		// Content layout
		VerticalLayout layout = new VerticalLayout();
		layout.setMargin(false);
		layout.setPadding(false);

		// Radio button group to decide if to import or not
		Div importRadioDiv = new Div();
		RadioButtonGroup<Boolean> importRadio = new RadioButtonGroup<>();
		importRadio.setId("csmngr-newcase-import");
		importRadio.setItems(Boolean.TRUE, Boolean.FALSE);
		importRadio.addThemeVariants(RadioGroupVariant.LUMO_VERTICAL);
		importRadio
				.setLabel(getCaseManagerPresenter().getFollowingTaxPeriodTranslationText("csmngr.editor.import.title"));
		importRadio.setRenderer(new HtmlTextRenderer<Boolean>(item -> {
			return Boolean.TRUE.equals(item)
					? getCaseManagerPresenter().getFollowingTaxPeriodTranslationText("csmngr.import")
					: getCaseManagerPresenter().getFollowingTaxPeriodTranslationText("csmngr.noImport");
		}));
		// Validator: cannot answer yes and not load file
		SerializablePredicate<Boolean> predicate = result -> {
			// The predicate ignores its argument and reads the radio and the presenter instead. It
			// passes when "import" is not chosen, including a null value, or once an import object
			// exists. Choosing "import" without a completed import fails validation.
			return !Boolean.TRUE.equals(importRadio.getValue())
					|| getCaseManagerPresenter().getObjectFromPreviousYearImport() != null;
		};
		Binder.Binding<ProductMetadata, Boolean> validatorBinding = getBinder().forField(importRadio)
				.withValidator(predicate, getTranslation("csmngr.editor.import.validation"))
				.bind(productMetadata -> {
					return productMetadata.isFromImport();
				}, (productMetadata, newValue) -> {
					productMetadata.setFromImport(newValue);
				});
		importRadioDiv.add(importRadio);
		// Event handler to refresh validation
		List<Registration> importRegistrations = new ArrayList<>();
		// A successful import fires ValidateRadioImportEvent, so a radio error shown earlier is
		// re-checked and cleared. Without this listener, the validation message would stay until
		// the binder validates again.
		importRegistrations.add(ComponentUtil.addListener(this, ValidateRadioImportEvent.class,
				event -> {
					validatorBinding.validate();
				}));
		importRadio.addDetachListener(
				event -> importRegistrations.forEach(r -> r.remove()));
		layout.add(importRadioDiv);

		// Div: for import file components
		Div importInputDiv = new Div();
		importInputDiv.setWidthFull();

		// Tabs
		IFPaginatedTabs importTabs = new IFPaginatedTabs();
		importTabs.setSizeFull();
		importTabs.addThemeName("csmngr-import-tabs-theme");

		// Div: for all the upload stuff
		Div uploadDiv = new Div();

		// Upload component
		ImportDataMemoryBuffer buffer = new ImportDataMemoryBuffer();
		ImportUpload upload = new ImportUpload(buffer);
		List<String> allowedImports = Services.getInstance().getAppConfiguration().getList(
				"taxcase.prevYearImport.acceptedExtensions." + getProductMetadata().getMetaVersion(), ",");
		// The same configured list drives the accepted types, the drop label text and the
		// extension validator, so all three always agree.
		upload.setAcceptedFileTypes(allowedImports.toArray(new String[0]));
		upload.setDropLabel(new Label(
				getTranslation("import.upload.i18n.droplabel", String.join(",", allowedImports))));
		// Set validations here
		upload.getValidators().clear();
		upload.addValidator(new ImportMaxSizeValidator(getTranslation("import.upload.i18n.error.fileIsTooBig"),
				(long) upload.getMaxFileSize())).addValidator(new ImportMinSizeValidator(
						getTranslation("import.upload.validation.minsize"), 0L)).addValidator(new ImportExtensionValidator(
								getTranslation("import.upload.validation.incorrectFileExtension"), allowedImports));
		// Add reject listener to get file rejected (by client side validator)
		// events!
		upload.getElement().addEventListener("file-reject",
				event -> {
					// Log warning
					JsonObject jsonDetails = event.getEventData();
					// The file name and the error come from the event data requested with
					// addEventData below.
					getLogger().log(Level.WARNING,
							String.format("%s - %s", jsonDetails.getString("event.detail.file.name"),
									jsonDetails.getString("event.detail.error")));
					// Remove previous message if applies
					IFComponentUtil.removeComponentFromParent(uploadDiv, "upload-warningrow-container");
					// Display upload ui error:
					uploadDiv.add(getImportUploadError(jsonDetails));
				}).addEventData("event.detail.file.name").addEventData("event.detail.error");
		// Add succeed handler
		upload.addSucceededListener(succedEvent -> {
			try {
				// Read file content
				ImportData importFile = buffer.getImportFile();
				// Set content length
				importFile.setContentLength(succedEvent.getContentLength());
				// Validate import file
				Optional<String> validation = upload.validate(importFile, Services.getInstance());
				// A validation message stops the import. The presenter is called only for a file
				// that passed every validator.
				if (validation.isPresent()) {
					markUploadFileWithError(uploadDiv, upload, succedEvent.getFileName(), validation.get());
				} else {
					// Import and set PreviousImportObject for further actions
					Optional<String> resp = getCaseManagerPresenter().importPreviousYearProduct(
							getProductMetadata().getMetaVersion(), importFile.getContentAsBytes(), importFile.getFileName());
					// Any error? mark file with error
					if (resp.isPresent()) {
						markUploadFileWithError(uploadDiv, upload, succedEvent.getFileName(), resp.get());
					} else {
						// Success! Set radio as ok
						ComponentUtil.fireEvent(this, new ValidateRadioImportEvent(upload, false));
						// Success message!
						ComponentUtil.fireEvent(this,
								new ImportWithSuccessEvent(upload, false, succedEvent.getFileName()));
					}
				}
			} catch (Exception e) {
				// Log error!
				getLogger().log(Level.SEVERE, String.format("#previousYearImport: error importing file"), e);
				// Unexpected failures are shown on the uploaded file itself, using the exception
				// message, after the full error is logged.
				markUploadFileWithError(uploadDiv, upload, succedEvent.getFileName(), e.getMessage());
			} finally {
				// The buffer is cleaned after every attempt, whether it succeeded, failed
				// validation or threw, so the file content is never kept for a later upload.
				buffer.clean();
			}
		});
		uploadDiv.add(upload);
		// Clean event listener
		Registration uploadCleanReg = ComponentUtil.addListener(this, CleanImportEvent.class,
				event -> {
					// Remove errors/success messages
					IFComponentUtil.removeComponentFromParent(uploadDiv, "upload-warningrow-container");
					// Clean file
					if (upload != null) {
						// This is an internal property of the upload UI (cleared when file is removed/aborted, etc)
						upload.getElement().setPropertyJson("files", Json.createArray());
					}
					// Clean case manager name
					getProductMetadata().setName(null);
				});
		// Listeners are registered on the view, which outlives these children. Removing them on
		// detach stops old components from reacting to later events.
		uploadDiv.addDetachListener(event -> uploadCleanReg.remove());

		// Previous year import tab: webtop or web variant depending on configuration
		if (!Services.getInstance().getAppConfiguration().isWebMode()) {
			importTabs.addTab(getTranslation("import.upload.i18n.tabs.previousyearimport"),
					getWebtopPreviousYearImport());
		} else {
			importTabs.addTab(getTranslation("import.upload.i18n.tabs.previousyearimport"),
					getWebPreviousYearImport());
		}
		importTabs.addTab(getTranslation("import.upload.i18n.tabs.manualimport"), uploadDiv);

		// The paginated tabs render their pages in a separate container, so it is added next to
		// the tabs.
		importInputDiv.add(importTabs, importTabs.getPagesContainer());
		// Changed value listener
		Registration importRadioReg = importRadio.addValueChangeListener(
				event -> {
			// Fire clean up action when NoImport (and dipslay import stuff,
			// otherwise)
			if (event.getValue()) {
				// The file and grid section is shown only while "import" is chosen.
				importInputDiv.setVisible(true);
			} else {
				importInputDiv.setVisible(false);
				// Fire clean up event
				getCaseManagerPresenter().setObjectFromPreviousYearImport(null);
				// Choosing "no import" drops the stored import before firing the clean event, so
				// the validator and the label both see an empty state.
				ComponentUtil.fireEvent(this, new CleanImportEvent(importRadio, false));
			}
		});
		// The view's registration list owns this listener, unlike the others, which are removed on
		// the detach of their own component.
		getRegistrations().add(importRadioReg);
		layout.add(importInputDiv);

		// Registrations
		List<Registration> finishLabelRegistrations = new ArrayList<>();
		// Import success message
		Span importName = new Span();
		importName.addClassName("case-manager-cu-tobe-imported-label");
		// On rebuild, the success label is restored from the import the presenter still holds.
		if (getCaseManagerPresenter().getObjectFromPreviousYearImport() != null) {
			importName.setText(getTranslation("csmngr.editor.import.success",
					getCaseManagerPresenter().getObjectFromPreviousYearImport().getFileName()));
			importName.setVisible(true);
		} else {
			importName.setVisible(false);
		}
		// Detach event!
		importName.addDetachListener(
				event -> finishLabelRegistrations.forEach(r -> r.remove()));
		// Import success listener
		finishLabelRegistrations.add(ComponentUtil.addListener(this, ImportWithSuccessEvent.class,
				event -> {
					// Set text
					importName.setText(getTranslation("csmngr.editor.import.success", event.getFileName()));
					importName.setVisible(true);
					// Set product metadta name
					getProductMetadata().setName(FilenameUtils.removeExtension(event.getFileName()));
				}));
		// Clean event listener
		finishLabelRegistrations.add(ComponentUtil.addListener(this, CleanImportEvent.class,
				event -> {
					importName.setVisible(false);
				}));
		layout.add(importName);

		return layout;
	}

	/**
	 * Marks a upload file with error to be display by the UI
	 * 
	 * @param uploadDiv
	 *            the div holding the upload component
	 * @param upload
	 *            the upload component
	 * @param fileName
	 *            name of the file to mark
	 * @param error
	 *            error message to display
	 */
	private void markUploadFileWithError(Div uploadDiv, ImportUpload upload, String fileName, String error) {
		// Remove previous message if applies
		IFComponentUtil.removeComponentFromParent(uploadDiv, "upload-warningrow-container");
		// mark file in error!
		getUI().ifPresent(ui -> {
			// This runs only while the view is attached to a UI. Otherwise nothing is marked. The
			// error is drawn by a client-side function on the upload element.
			ui.getPage().executeJs("importUploadMarkFileWithError($0, $1, $2)", upload.getElement(), fileName, error);
		});
	}

	/**
	 * Builds a dismissible error row. The "upload-warningrow-container" id is what the clean and
	 * import handlers use to find and remove it.
	 */
	private final Component getImportUploadError(JsonObject error) {
		// Main layout
		HorizontalLayout mainRowLayout = new HorizontalLayout();
		mainRowLayout.setId("upload-warningrow-container");
		mainRowLayout.getThemeList().add("upload-warningrow-container-theme");
		mainRowLayout.setPadding(false);
		mainRowLayout.setMargin(false);
		mainRowLayout.setSpacing(true);
		mainRowLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);

		// Add warning icon
		IronIcon iron = new IronIcon("icons", "error-outline");
		iron.setId("upload-error-icon");

		// Centered file description item
		Div fileInfo = new Div();
		// A missing file name is shown as empty text.
		String fileName = error.getString("event.detail.file.name");
		fileInfo.setText(fileName != null ? fileName : "");

		Div errorLabel = new Div();
		// Error message
		errorLabel.setText(error.getString("event.detail.error"));
		errorLabel.getStyle().set("color", "var(--lumo-error-text-color)");

		Div errorDiv = new Div();
		errorDiv.add(fileInfo, errorLabel);
		errorDiv.setId("list-item-container");
		errorDiv.getStyle().set("margin-left", "var(--lumo-space-xs)");
		mainRowLayout.expand(errorDiv);

		// Add remove error listener
		IronIcon discardError = new IronIcon("icons", "clear");
		discardError.setId("upload-clear-error-icon");
		discardError.addClickListener(event -> {
			// Dismissing removes only this message row.
			mainRowLayout.getElement().removeFromParent();
		});
		mainRowLayout.add(iron, errorDiv, discardError);

		return mainRowLayout;
	}

	/**
	 * Builds a dismissible success row. Its id is used to remove it before a new message is shown.
	 */
	private final Component getPreviousYearImportSuccess(JsonObject fileInfo) {

		// Main container
		HorizontalLayout mainRowLayout = new HorizontalLayout();
		mainRowLayout.setId("csmngr-cu-import-successrow-container");
		mainRowLayout.getThemeList().add("csmngr-cu-import-successrow-container-theme");
		mainRowLayout.setPadding(false);
		mainRowLayout.setMargin(false);
		mainRowLayout.setSpacing(true);
		mainRowLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);

		// Add success icon
		IronIcon iron = new IronIcon("icons", "check");
		iron.setId("csmngr-cu-import-success-icon");

		Div fileNameDiv = new Div();
		fileNameDiv.setId("list-item-container");
		fileNameDiv.getStyle().set("margin-left", "var(--lumo-space-xs)");
		String fileName = fileInfo.getString("event.detail.file.name");
		fileNameDiv.setText(fileName != null ? fileName : "");
		mainRowLayout.expand(fileNameDiv);

		// Add remove success message listener
		IronIcon discardError = new IronIcon("icons", "clear");
		discardError.setId("csmngr-cu-import-clear-success-icon");
		discardError.addClickListener(e -> {
			mainRowLayout.getElement().removeFromParent();
		});
		mainRowLayout.add(iron, fileNameDiv, discardError);

		return mainRowLayout;
	}

	/**
	 * @return the component to import previous year data in webtop mode
	 */
	private final Div getWebtopPreviousYearImport() {
		// The top div
		Div mainLayout = new Div();
		mainLayout.setId("previous-year-data-import");
		mainLayout.setSizeFull();
		mainLayout.addClassName("casemanager-cu-previous-year-container");

		// Registrations for general interface actions
		Registration mainRegistrations = ComponentUtil.addListener(this, CleanImportEvent.class,
				event -> {
					// Remove errors/success messages
					IFComponentUtil.removeComponentFromParent(mainLayout, "upload-warningrow-container");
					IFComponentUtil.removeComponentFromParent(mainLayout, "csmngr-cu-import-successrow-container");
				});
		mainLayout.addDetachListener(e -> mainRegistrations.remove());

		// Add info
		// Remark label
		Icon remarkIcon = new Icon(VaadinIcon.INFO_CIRCLE);
		remarkIcon.setId("csmngr-cu-previous-year-remark-icon");

		// Add info about the import
		Label remarkLabel = new Label(getTranslation("csmngr.editor.import.remark"));
		remarkLabel.setId("csmngr-cu-previous-year-remark-label");

		// Add container to hold import "remarks"
		HorizontalLayout remarkLayout = new HorizontalLayout();
		remarkLayout.setId("csmngr-cu-previous-year-remark-container");
		remarkLayout.getThemeList().add("csmngr-cu-previous-year-remark-container-theme");
		remarkLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		remarkLayout.add(remarkIcon);
		remarkLayout.add(remarkLabel);

		// Add remarks
		mainLayout.add(remarkLayout);

		// Add grid component
		// get product metadta
		List<ProductMetadata> metadtas = Services.getInstance().getPreviousYearProducts();
		// Lists for filtered and all
		List<ProductMetadata> metatadasForDiscovery = new ArrayList<>();

		// Get Metadta filters for discovery
		List<String> allowedMetadatas = Services.getInstance().getAppConfiguration().getList("taxcase.prevYearImport."+getProductMetadata().getMetaVersion(), ",");
		// Filter metadtas from metadta list
		if (metadtas != null && !metadtas.isEmpty()) {
			// Keeps only metadata whose meta version is in the configured list for the current
			// version.
			metatadasForDiscovery.addAll(metadtas.stream().filter(meta -> {
				boolean ok = false;
				for (String allowed : allowedMetadatas) {
					if (allowed.equals(meta.getMetaVersion())) {
						ok = true;
						break;
					}
				}
				return ok;
			}).collect(Collectors.toList()));
		}
		// Add all from storeage
		allowedMetadatas.forEach(meta -> {
			ProductMetadataFilter filter = new ProductMetadataFilter();
			filter.setMetaVersion(meta);
			metatadasForDiscovery.addAll(Services.getInstance()
					.getProducts(0, Integer.MAX_VALUE, filter, null)
					.collect(Collectors.toList()));
		});

		// With nothing to offer, a no-data text replaces the grid.
		if (!metatadasForDiscovery.isEmpty()) {
			// Grid component
			Grid<ProductMetadata> objectFromPreviousYearGrid = new Grid<>(ProductMetadata.class, false);
			objectFromPreviousYearGrid.setId("previous-year-data-grid");
			objectFromPreviousYearGrid.setAllRowsVisible(false);
			objectFromPreviousYearGrid.setColumnReorderingAllowed(true);
			objectFromPreviousYearGrid.setSelectionMode(Grid.SelectionMode.NONE);
			objectFromPreviousYearGrid.setDetailsVisibleOnClick(false);
			objectFromPreviousYearGrid.addThemeVariants(GridVariant.LUMO_WRAP_CELL_CONTENT, GridVariant.LUMO_COMPACT);
			objectFromPreviousYearGrid.setWidthFull();
			objectFromPreviousYearGrid.setHeight("15em");
			// Set data provider
			ListDataProvider<ProductMetadata> dataprovider = new ListDataProvider<>(metatadasForDiscovery);
			objectFromPreviousYearGrid.setDataProvider(dataprovider);
			// Add double click action
			objectFromPreviousYearGrid.addItemDoubleClickListener(
					event -> {
						// Import product object
						doWebtopImport(event.getItem(), mainLayout, objectFromPreviousYearGrid);
					});

			// Add import action
			Grid.Column<ProductMetadata> actionColumnImport = objectFromPreviousYearGrid
					.addColumn(TemplateRenderer.<ProductMetadata>of(
							"<vaadin-horizontal-layout id='csmngr-cu-action-icons-container' theme='csmngr-cu-action-icons-container-theme'>"
									.concat(String.format(
											"<iron-icon id='csmngr-cu-import-case-icon' icon='icons:file-upload' on-click='importItem' title='%s' aria-label='%s'></iron-icon>",
											getTranslation("csmngr.editor.import.grid.action"),
											getTranslation("csmngr.editor.import.grid.action")))
									.concat("</vaadin-horizontal-layout>"))
							.withEventHandler("importItem", item -> {
								// Do product import action
								doWebtopImport(item, mainLayout, objectFromPreviousYearGrid);
							}));
			actionColumnImport.setKey("actionColumn");
			actionColumnImport.setResizable(false);
			actionColumnImport.setTextAlign(ColumnTextAlign.START);
			actionColumnImport.setFlexGrow(0);
			actionColumnImport.setWidth("var(--ifactory-csmngr-cu-action-column-width)");
			actionColumnImport.setFrozen(true);
			actionColumnImport.setClassNameGenerator(item -> {
				return "csmngr-actionColumnClass";
			});

			// Add product metadta name column
			Grid.Column<ProductMetadata> metatadaNameColumns = objectFromPreviousYearGrid
					.addColumn(TemplateRenderer.<ProductMetadata>of(
							"<vaadin-vertical-layout id='csmngr-location-container' theme='csmngr-location-container-theme'>"
									.concat("<span id='csmngr-location-container-name'>[[item.name]]</span>").concat(
											"<span id='csmngr-location-container-location' style='font-size: smaller; font-style: italic'>[[item.location]]</span>")
									.concat("</vaadin-vertical-layout>"))
							.withProperty("name", product -> {
								return product.getName();
							})
							.withProperty("location", product -> {
								// An absent location is shown as empty text.
								if (product.getLocation().isPresent()) {
									return product.getLocation().get();
								} else {
									return "";
								}
							}));
			metatadaNameColumns
					.setHeader(new Html("<vaadin-vertical-layout>"
							.concat(String.format("<span>%s</span>", getTranslation("csmngr.grid.column.productName")))
							.concat(String.format("<span style='font-size: smaller; font-style: italic'>%s</span>",
									getTranslation("csmngr.grid.column.productLocation")))
							.concat("</vaadin-vertical-layout>")));
			metatadaNameColumns.setWidth("18em");
			metatadaNameColumns.setKey("name");
			// Sorting by name uses the plain name, not the rendered template.
			metatadaNameColumns.setComparator(
					product -> product.getName());

			// Add product identifier column
			Grid.Column<ProductMetadata> metadataIdentifierColumn = objectFromPreviousYearGrid
					.addColumn(product -> {
						return product.getProductIdentifier();
					}).setHeader(getTranslation("csmngr.grid.column.productIdentifier"));
			metadataIdentifierColumn.setId("productIdentifier");
			metadataIdentifierColumn.setKey("productIdentifier");
			metadataIdentifierColumn.setSortProperty("productIdentifier");
			metadataIdentifierColumn.setFlexGrow(0);
			metadataIdentifierColumn.setWidth("7em");
			metadataIdentifierColumn.setFrozen(false);
			metadataIdentifierColumn.setTextAlign(ColumnTextAlign.START);

			// Sort
			objectFromPreviousYearGrid.sort(new GridSortOrderBuilder<ProductMetadata>().thenAsc(metatadaNameColumns).build());

			// Add filters
			HeaderRow filterRow = objectFromPreviousYearGrid.appendHeaderRow();
			// Add general data filter
			PreviousYearImportFilter filter = new PreviousYearImportFilter();
			// The data provider tests every row against one shared filter object. Changing that
			// object and refreshing is enough to filter again.
			dataprovider.setFilter(product -> filter.test(product));

			// Product identifier filter
			TextField searchProductIdentifier = new TextField();
			searchProductIdentifier.setSizeFull();
			// Filter on key typed (every character)
			searchProductIdentifier.setValueChangeMode(ValueChangeMode.EAGER);
			searchProductIdentifier.setClearButtonVisible(true);
			searchProductIdentifier.setAutoselect(true);
			searchProductIdentifier.addThemeVariants(TextFieldVariant.LUMO_SMALL);
			searchProductIdentifier.addValueChangeListener(
					event -> {
						// Filter starts by value change!
						filter.setProductIdentifier(event.getValue());
						// The text field is EAGER, so the list is filtered again on every
						// keystroke.
						dataprovider.refreshAll();
					});
			filterRow.getCell(metadataIdentifierColumn).setComponent(searchProductIdentifier);

			// Add grid to main layout
			mainLayout.add(objectFromPreviousYearGrid);
		} else {
			// Display no data text
			Span textNodata = new Span(getTranslation("csmngr.editor.import.nodata"));
			textNodata.addClassName("case-manager-cu-import-nodata-label");
			mainLayout.add(textNodata);
		}

		return mainLayout;
	}

	/**
	 * @return the component to import previous year data from storage in web mode
	 */
	private final Div getWebPreviousYearImport() {
		// The top div
		Div mainLayout = new Div();
		mainLayout.setId("previous-year-data-import");
		mainLayout.setSizeFull();
		mainLayout.addClassName("casemanager-cu-previous-year-container");

		// Registrations for general interface actions
		Registration mainRegistrations = ComponentUtil.addListener(this, CleanImportEvent.class,
				event -> {
					// Remove errors/success messages
					IFComponentUtil.removeComponentFromParent(mainLayout, "upload-warningrow-container");
					IFComponentUtil.removeComponentFromParent(mainLayout, "csmngr-cu-import-successrow-container");
				});
		mainLayout.addDetachListener(e -> mainRegistrations.remove());

		// Add info
		// Remark label
		Icon remarkIcon = new Icon(VaadinIcon.INFO_CIRCLE);
		remarkIcon.setId("csmngr-cu-previous-year-remark-icon");

		// Add info about the import
		Label remarkLabel = new Label(getTranslation("csmngr.editor.import.remark"));
		remarkLabel.setId("csmngr-cu-previous-year-remark-label");

		// Add container to hold import "remarks"
		HorizontalLayout remarkLayout = new HorizontalLayout();
		remarkLayout.setId("csmngr-cu-previous-year-remark-container");
		remarkLayout.getThemeList().add("csmngr-cu-previous-year-remark-container-theme");
		remarkLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		remarkLayout.add(remarkIcon);
		remarkLayout.add(remarkLabel);

		// Add remarks
		mainLayout.add(remarkLayout);

		// Add grid component
		// Storage where to look for
		ApplicationService storage = Services.getInstance();
		// Get Metadta filters for discovery
		List<String> allowedMetadatas = storage.getAppConfiguration().getList("taxcase.prevYearImport."+getProductMetadata().getMetaVersion(), ",");
		// Filter
		ProductMetadataFilter filter = new ProductMetadataFilter();
		filter.getMetaVersions().addAll(allowedMetadatas);
		// Do we have previous year templates stored?
		if (storage.countProducts(0, Integer.MAX_VALUE, filter) != 0) {
			// Grid component
			Grid<ProductMetadata> objectFromPreviousYearGrid = new Grid<ProductMetadata>(ProductMetadata.class, false);
			objectFromPreviousYearGrid.setId("previous-year-data-grid");
			objectFromPreviousYearGrid.setAllRowsVisible(false);
			objectFromPreviousYearGrid.setColumnReorderingAllowed(true);
			objectFromPreviousYearGrid.setSelectionMode(Grid.SelectionMode.NONE);
			objectFromPreviousYearGrid.setDetailsVisibleOnClick(false);
			objectFromPreviousYearGrid.addThemeVariants(GridVariant.LUMO_WRAP_CELL_CONTENT, GridVariant.LUMO_COMPACT);
			objectFromPreviousYearGrid.setWidthFull();
			objectFromPreviousYearGrid.setHeight("15em");
			// Set data provider
			ConfigurableFilterDataProvider<ProductMetadata, Void, ProductMetadataFilter> dataprovider = DataProvider
					.fromFilteringCallbacks(
							(CallbackDataProvider.FetchCallback<ProductMetadata, ProductMetadataFilter>) query -> {
								return Services.getInstance().getProducts(query.getOffset(), query.getLimit(),
										query.getFilter().orElse(null), query.getSortOrders());
							},
							(CallbackDataProvider.CountCallback<ProductMetadata, ProductMetadataFilter>) query -> {
								return Services.getInstance().countProducts(query.getOffset(), query.getLimit(),
										query.getFilter().orElse(null));
							})
					.withConfigurableFilter();
			// Rows are fetched lazily per page, with this filter and the grid's sort orders.
			dataprovider.setFilter(filter);
			objectFromPreviousYearGrid.setDataProvider(dataprovider);
			// Add double click action
			objectFromPreviousYearGrid.addItemDoubleClickListener(
					event -> {
						// Import product object
						doWebImport(event.getItem(), mainLayout, objectFromPreviousYearGrid);
					});

			// Add import action
			Grid.Column<ProductMetadata> actionColumnImport = objectFromPreviousYearGrid
					.addColumn(TemplateRenderer.<ProductMetadata>of(
							"<vaadin-horizontal-layout id='csmngr-cu-action-icons-container' theme='csmngr-cu-action-icons-container-theme'>"
									.concat(String.format(
											"<iron-icon id='csmngr-cu-import-case-icon' icon='icons:file-upload' on-click='importItem' title='%s' aria-label='%s'></iron-icon>",
											getTranslation("csmngr.editor.import.grid.action"),
											getTranslation("csmngr.editor.import.grid.action")))
									.concat("</vaadin-horizontal-layout>"))
							.withEventHandler("importItem", item -> {
								// Do product import action
								doWebImport(item, mainLayout, objectFromPreviousYearGrid);
							}));
			actionColumnImport.setKey("actionColumn");
			actionColumnImport.setResizable(false);
			actionColumnImport.setTextAlign(ColumnTextAlign.START);
			actionColumnImport.setFlexGrow(0);
			actionColumnImport.setWidth("var(--ifactory-csmngr-cu-action-column-width)");
			actionColumnImport.setFrozen(true);
			actionColumnImport.setClassNameGenerator(item -> {
				return "csmngr-actionColumnClass";
			});
			// Add product metadta owner column
			Grid.Column<ProductMetadata> productOwnerColumn = objectFromPreviousYearGrid
					.addColumn(product -> {
						return product.getProductOwner();
					}).setHeader(getTranslation("csmngr.grid.column.productOwner"));
			productOwnerColumn.setId("productOwner");
			productOwnerColumn.setKey("productOwner");
			productOwnerColumn.setSortProperty("productOwner");
			productOwnerColumn.setWidth("15em");
			productOwnerColumn.setFrozen(false);
			productOwnerColumn.setTextAlign(ColumnTextAlign.START);
			// Add product identifier column
			Grid.Column<ProductMetadata> metadataIdentifierColumn = objectFromPreviousYearGrid
					.addColumn(product -> {
						return product.getProductIdentifier();
					}).setHeader(getTranslation("csmngr.grid.column.productIdentifier"));
			metadataIdentifierColumn.setId("productIdentifier");
			metadataIdentifierColumn.setKey("productIdentifier");
			metadataIdentifierColumn.setSortProperty("productIdentifier");
			metadataIdentifierColumn.setFlexGrow(0);
			metadataIdentifierColumn.setWidth("7em");
			metadataIdentifierColumn.setFrozen(false);
			metadataIdentifierColumn.setTextAlign(ColumnTextAlign.START);

			// Sort
			objectFromPreviousYearGrid.sort(new GridSortOrderBuilder<ProductMetadata>().thenAsc(metadataIdentifierColumn).build());

			// Add filters
			HeaderRow filterRow = objectFromPreviousYearGrid.appendHeaderRow();

			// Product identifier filter
			TextField searchProductIdentifier = new TextField();
			searchProductIdentifier.setSizeFull();
			// Filter on key typed (every character)
			searchProductIdentifier.setValueChangeMode(ValueChangeMode.EAGER);
			searchProductIdentifier.setClearButtonVisible(true);
			searchProductIdentifier.setAutoselect(true);
			searchProductIdentifier.addThemeVariants(TextFieldVariant.LUMO_SMALL);
			searchProductIdentifier.addValueChangeListener(
					event -> {
				// Product identifier filter!
				filter.setProductIdentifier(searchProductIdentifier.getValue());
				// Setting the same filter object again makes the provider refresh with the changed
				// identifier.
				dataprovider.setFilter(filter);
			});
			filterRow.getCell(metadataIdentifierColumn).setComponent(searchProductIdentifier);

			// Add grid to main layout
			mainLayout.add(objectFromPreviousYearGrid);
		} else {
			// Display no data text
			Span textNodata = new Span(getTranslation("csmngr.editor.import.nodata"));
			textNodata.addClassName("case-manager-cu-import-nodata-label");
			mainLayout.add(textNodata);
		}
		return mainLayout;
	}

	/**
	 * Imports an item from its location
	 * 
	 * @param item
	 *            the product metadata to import
	 * @param mainLayout
	 *            layout where result messages are displayed
	 * @param objectFromPreviousYearGrid
	 *            the grid the item comes from
	 */
	private final void doWebtopImport(ProductMetadata item, Div mainLayout, Grid<ProductMetadata> objectFromPreviousYearGrid) {
		// Import product object
		Optional<String> resp = getCaseManagerPresenter().importPreviousYearProduct(
				getProductMetadata().getMetaVersion(), item.getLocation().orElse(null), item.getName());
		// Error?
		if (resp.isPresent()) {
			// Remove previous message if applies
			IFComponentUtil.removeComponentFromParent(mainLayout, "upload-warningrow-container");
			// Remove previou success import message
			IFComponentUtil.removeComponentFromParent(mainLayout, "csmngr-cu-import-successrow-container");
			// Display upload ui error:
			JsonObject jsonDetails = Json.createObject();
			jsonDetails.put("event.detail.file.name", item.getName());
			jsonDetails.put("event.detail.error", resp.get());
			// Display error
			mainLayout.add(getImportUploadError(jsonDetails));
		} else {
			// Remove previous message if applies
			IFComponentUtil.removeComponentFromParent(mainLayout, "upload-warningrow-container");
			// Remove previou success import message
			IFComponentUtil.removeComponentFromParent(mainLayout, "csmngr-cu-import-successrow-container");
			// Display upload ui success message:
			JsonObject jsonDetails = Json.createObject();
			jsonDetails.put("event.detail.file.name", item.getName());
			// Display previous year import success
			mainLayout.add(getPreviousYearImportSuccess(jsonDetails));
			// Success! Set radio as ok
			ComponentUtil.fireEvent(CaseManagerCUViewImport.this, new ValidateRadioImportEvent(objectFromPreviousYearGrid, false));
			// Success message with file name
			ComponentUtil.fireEvent(CaseManagerCUViewImport.this,
					new ImportWithSuccessEvent(objectFromPreviousYearGrid, false, item.getName()));
		}
	}

	/**
	 * Imports an item from its stored binary artifact
	 * 
	 * @param item
	 *            the product metadata to import
	 * @param mainLayout
	 *            layout where result messages are displayed
	 * @param objectFromPreviousYearGrid
	 *            the grid the item comes from
	 */
	private final void doWebImport(ProductMetadata item, Div mainLayout, Grid<ProductMetadata> objectFromPreviousYearGrid) {
		// The result stays empty only when the presenter call returns no error.
		Optional<String> resp = Optional.empty();
		// Current storage
		ApplicationService storage = Services.getInstance();
		// Invoke retrieve stream of bytes from blob
		try {
			// Get template img bytes stored and import product object
			resp = getCaseManagerPresenter().importPreviousYearProduct(getProductMetadata().getMetaVersion(),
					storage.readArtifactContent(item.getProductBinArtifact()).getContent(), item.getName());
		} catch (Exception e) {
			// Log error
			getLogger().log(Level.INFO, String.format("%s#getWebPreviousYearImport: previous year import failed for item:%s",
					getClass().getSimpleName(), item.getName()), e);
			resp = Optional.of(getTranslation("import.problem.internalerror"));
		}
		// Error?
		if (resp.isPresent()) {
			// Remove previous message if applies
			IFComponentUtil.removeComponentFromParent(mainLayout, "upload-warningrow-container");
			// Remove previou success import message
			IFComponentUtil.removeComponentFromParent(mainLayout, "csmngr-cu-import-successrow-container");
			// Display upload ui error:
			JsonObject jsonDetails = Json.createObject();
			jsonDetails.put("event.detail.file.name", item.getName());
			jsonDetails.put("event.detail.error", resp.get());
			// Display error
			mainLayout.add(getImportUploadError(jsonDetails));
		} else {
			// Remove previous message if applies
			IFComponentUtil.removeComponentFromParent(mainLayout, "upload-warningrow-container");
			// Remove previou success import message
			IFComponentUtil.removeComponentFromParent(mainLayout, "csmngr-cu-import-successrow-container");
			// Display upload ui success message:
			JsonObject jsonDetails = Json.createObject();
			jsonDetails.put("event.detail.file.name", item.getName());
			// Display previous year import success
			mainLayout.add(getPreviousYearImportSuccess(jsonDetails));
			// Success! Set radio as ok
			ComponentUtil.fireEvent(CaseManagerCUViewImport.this, new ValidateRadioImportEvent(objectFromPreviousYearGrid, false));
			// Success message with file name
			ComponentUtil.fireEvent(CaseManagerCUViewImport.this,
					new ImportWithSuccessEvent(objectFromPreviousYearGrid, false, item.getName()));
		}
	}
}
