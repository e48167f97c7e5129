/*
 * Shows a lazily loaded grid of product metadata, with a toolbar that imports products (browser
 * upload or a desktop file picker driven by page JavaScript) or creates them, per-row icons to
 * delete, edit, inspect and open a product, a filter header row and a footer with the product
 * count. On every attach it registers with the listener registry so posted
 * CaseManagerRefreshEvents refresh the grid, initialises the presenter and rebuilds its four area
 * divs; on detach it releases presenter resources, unregisters and removes the UI listeners it
 * collected. One ProductMetadataFilter field holds the search state: blur and combo box listeners
 * write into it, and setDataProviderFilter stamps the application year on it and hands it to the
 * data provider. Create and edit dialogs come from getCaseManagerCUDialog, which listens on the UI
 * for cancel and save events only while attached, and getDetails builds the drawer that is handed
 * out through a ProductDetailsEvent.
 */
package com.calbetra.lujp.ui.csmngr;

import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.calbetra.component.IFComponentUtil;
import com.calbetra.component.PlatformSpecificity;
import com.calbetra.component.imgviewer.IFImageViewer;
import com.calbetra.component.pdfviewer.IFPdfViewer;
import com.calbetra.core.MetaVersion;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.csmngr.csimport.ImportData;
import com.calbetra.lujp.ui.csmngr.csimport.ImportDataFileBuffer;
import com.calbetra.lujp.ui.csmngr.csimport.ImportExtensionValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportMaxSizeValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportMimeTypeValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportMinSizeValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportUniqueFileValidator;
import com.calbetra.lujp.ui.csmngr.csimport.ImportUpload;
import com.calbetra.lujp.ui.layout.components.DetailsDrawer;
import com.calbetra.lujp.ui.layout.components.DetailsDrawerHeader;
import com.calbetra.lujp.ui.layout.components.FooterClose;
import com.calbetra.services.C.FileNameSanitizer;
import com.calbetra.services.Services;
import com.calbetra.build.BuildInfo;
import com.calbetra.services.data.ProductArtifact;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductMetadataFilter;
import com.calbetra.services.data.UserPreferences;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClientCallable;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasComponents;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.component.confirmdialog.ConfirmDialog;
import com.vaadin.flow.component.details.Details;
import com.vaadin.flow.component.details.DetailsVariant;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.ColumnTextAlign;
import com.vaadin.flow.component.grid.FooterRow;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridVariant;
import com.vaadin.flow.component.grid.HeaderRow;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H4;
import com.vaadin.flow.component.html.Hr;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.IronIcon;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.orderedlayout.FlexComponent;
import com.vaadin.flow.component.orderedlayout.HorizontalLayout;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.component.textfield.TextFieldVariant;
import com.vaadin.flow.data.provider.CallbackDataProvider;
import com.vaadin.flow.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.renderer.LocalDateTimeRenderer;
import com.vaadin.flow.data.renderer.TemplateRenderer;
import com.vaadin.flow.data.value.ValueChangeMode;
import com.vaadin.flow.dom.ElementFactory;
import com.vaadin.flow.server.StreamResource;
import com.vaadin.flow.shared.Registration;

import elemental.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.logging.Level;

/**
 * Case Manager Component: a grid listing the products, with toolbar actions to import (web or webtop) and create products and row actions to
 * delete, edit, view the details of and open a product.
 */
public class CaseManagerComponent extends Div implements PlatformSpecificity {

	private static final long serialVersionUID = -1942164780257218254L;

	/**
	 * CSS class names for the root element and for the toolbar, header, content and footer areas
	 * that initContent creates in that order.
	 */
	private final String mainClassName = "case-manager";
	private final String toolbarClassName = "case-manager-toolbar-area";
	private final String headerClassName = "case-manager-header-area";
	private final String contentClassName = "case-manager-content-area";
	private final String footerClassName = "case-manager-footer-area";
	/**
	 * Created once per component instance and re-initialised with init(this) on every attach, so
	 * the same presenter serves each attach/detach cycle.
	 */
	private final CaseManagerPresenter presenter = new CaseManagerPresenter();
	/**
	 * Built once in the constructor from the locale known at that moment; used by the change date
	 * column, the drawer dates and the artifact date labels.
	 */
	private final DateTimeFormatter dateTimeFormatter;

	/**
	 * Replaced with a new grid each time getContentAreaContent runs, that is on every attach.
	 */
	private Grid<ProductMetadata> caseManagerGrid;
	/**
	 * Also rebuilt on every attach; the query-side filter type is Void, so the grid only supplies
	 * offset, limit and sort, and the filter comes from setFilter.
	 */
	private ConfigurableFilterDataProvider<ProductMetadata, Void, ProductMetadataFilter> dataProvider;
	/**
	 * The filter currently applied. setDataProviderFilter replaces it, and the blur listeners
	 * mutate whatever object it holds at the time.
	 */
	private ProductMetadataFilter filter;
	/**
	 * Collects listener registrations added to the UI by the toolbar. The toolbar is rebuilt on
	 * each attach, so onDetach removes and clears these to keep one listener per attach.
	 */
	private final List<Registration> registrations;

	/**
	 * Sets the id, root class and full size. The filter is created here so that getFilter is
	 * non-null when getContentAreaContent first passes it to setDataProviderFilter.
	 */
	public CaseManagerComponent() {
		this.setId("case-manager-component");
		this.registrations = new ArrayList<>();
		this.addClassName(this.mainClassName);
		this.setSizeFull();
		// It's important to always initialize the filter.
		this.filter = new ProductMetadataFilter();
		// Medium style for both date and time, localised with the component locale.
		this.dateTimeFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.MEDIUM).withLocale(this.getLocale());
	}

	/**
	 * Order matters: the component is registered and the presenter initialised before content is
	 * built, and removeAll runs before initContent so the fixed indices 0 to 3 it uses are valid.
	 */
	@Override
	protected void onAttach(final AttachEvent attachEvent) {
		super.onAttach(attachEvent);
		// MUST Register the current view/component in the event bus because this is how the current Grid is refreshed when called from outside
		Services.getInstance().getListenerRegistry().register(this);
		// MUST initialize the presenter
		this.presenter.init(this);
		// MUST call removeAll on attach in order to avoid duplicate content in the case where onattach and ondetach are sequentially called multiple times.
		this.removeAll();
		this.initContent();
		// Runs after initContent because the toolbar marks its two import buttons with
		// setForWebOnly and setForWebtopOnly while it is being built.
		this.applyPlatformSpecificity(this);
		this.getPresenter().checkForTaxCasesPath();
	}

	/**
	 * Each cleanup step has its own try block, so a failure while releasing presenter resources
	 * still lets the component unregister and remove its UI listeners.
	 */
	@Override
	protected void onDetach(final DetachEvent detachEvent) {
		try {
			if (this.getPresenter() != null) {
				this.getPresenter().releaseResources();
			}
		} catch (Exception e) {
			this.getLogger().log(Level.WARNING, "#onDetach: errors when releasing resources", e);
		}
		// The registry is looked up for the detaching UI through its id, and any exception from
		// unregistering is swallowed.
		try {
			// MUST Unregister the current view/component in the event bus because this is how the current Grid is refreshed when called from outside
			Services.forUI(detachEvent.getUI().getUIId()).getListenerRegistry().unregister(this);
		} catch (Exception e) {
			// ignored
		}
		// Removing the registrations stops the UI listener that re-enables the webtop import
		// button. Without this, each reattach would add another listener to the UI.
		if (!this.getRegistrations().isEmpty()) {
			this.getRegistrations().forEach(registration -> registration.remove());
			this.getRegistrations().clear();
		}
		// The superclass detach runs last, after all custom cleanup.
		super.onDetach(detachEvent);
	}

	/**
	 * Delegates to the superclass; the constructor uses it to localise the date-time formatter.
	 */
	@Override
	protected Locale getLocale() {
		return super.getLocale();
	}

	/**
	 * Method that will import the case in the given path
	 *
	 * @param path
	 *            the case path
	 */
	@ClientCallable
	public final void importCaseFromPath(final String path) {
		// Called from the browser (ClientCallable). A null or empty path, for example when the
		// picker returns nothing, skips the import. The finally block still fires
		// ImportWebtopCalledEvent, even when importWebtopProduct throws, so the webtop import
		// button is always re-enabled.
		try {
			if (!Strings.isNullOrEmpty(path)) {
				this.getLogger().log(Level.INFO, String.format("%s#importCaseFromPath: importing case from path:%s", this.getClass().getSimpleName(), path));
				this.getPresenter().importWebtopProduct(path);
			}
		} finally {
			if (this.getUI().isPresent()) {
				// Fired on the UI, where the listener registered in getToolBarAreaContent listens.
				// Nothing is fired when the component is no longer attached to a UI.
				ComponentUtil.fireEvent(this.getUI().get(), new ImportWebtopCalledEvent(this, false));
			}
		}

	}

	/**
	 * Refreshes the grid when a {@link CaseManagerRefreshEvent} is posted on the event bus
	 *
	 * @param refreshEvent
	 *            the {@link CaseManagerRefreshEvent} event
	 */

	@Subscribe
	public void onRefreshEvent(final CaseManagerRefreshEvent refreshEvent) {
		// refreshAll re-runs the count and fetch callbacks with the current filter, and it also
		// triggers the data provider listener that rewrites the footer count.
		this.getDataProvider().refreshAll();
	}

	/**
	 * Builds the four area divs at indices 0 to 3: toolbar, an empty header, the grid content and
	 * an empty footer. The indices assume the component was emptied just before, as onAttach does.
	 */
	private final void initContent() {
		final Div toolbar = new Div();
		toolbar.setClassName(this.toolbarClassName);
		toolbar.add(this.getToolBarAreaContent());
		// addComponentAtIndex only accepts an index up to the current child count, so these four
		// adds must run in this order on an empty component.
		this.addComponentAtIndex(0, toolbar);
		final Div header = new Div();
		header.setClassName(this.headerClassName);
		this.addComponentAtIndex(1, header);
		final Div content = new Div();
		content.addClassName(this.contentClassName);
		content.add(this.getContentAreaContent());
		this.addComponentAtIndex(2, content);
		final Div footer = new Div();
		footer.setClassName(this.footerClassName);
		this.addComponentAtIndex(3, footer);
	}

	/**
	 * Builds the title and the three toolbar buttons. It also registers the UI listener for the
	 * webtop callback, so it needs an attached UI, which onAttach provides.
	 */
	private final Component getToolBarAreaContent() {
		final HorizontalLayout toolbarLayout = new HorizontalLayout();
		toolbarLayout.setMargin(false);
		toolbarLayout.setPadding(false);
		toolbarLayout.setSizeFull();
		// Wrapping lets the buttons move to a new line on narrow widths instead of overflowing.
		toolbarLayout.getStyle().set("flex-wrap", "wrap");

		final Span toolbarTitle = new Span(this.getTranslation("csmngr.toolbar.title"));
		toolbarLayout.add(toolbarTitle);
		// Expanding the title takes the free space and pushes the buttons to the end of the row.
		toolbarLayout.expand(toolbarTitle);
		toolbarTitle.getStyle().set("align-self", "center");

		// Import product from web button

		final Button importButton = new Button(this.getTranslation("csmngr.importweb.product.button"), VaadinIcon.UPLOAD.create());
		importButton.setId("csmngr-importweb-button");
		// Marked for the web platform only; the marking takes effect when onAttach calls
		// applyPlatformSpecificity.
		this.setForWebOnly(importButton);
		// The button disables itself on click so the dialog can't be opened twice. The
		// opened-changed listener below enables it again once the dialog closes.
		importButton.setDisableOnClick(true);
		importButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
		importButton.getElement().setAttribute("aria-label", this.getTranslation("csmngr.importweb.product.button"));
		importButton.getElement().setAttribute("title", this.getTranslation("csmngr.importweb.product.button.title"));

		importButton.addClickListener(clickEvent -> {
			// A new dialog with a fresh upload buffer is built for each click.
			final ConfirmDialog importWebProductDialog = this.createImportWebProductDialog();
			// opened-changed fires on both opening and closing. Only the closed state re-enables
			// the button.
			importWebProductDialog.getElement().addEventListener("opened-changed", domEvent -> {
				if (!importWebProductDialog.isOpened()) {
					importButton.setEnabled(true);
				}
			});
			importWebProductDialog.open();
		});
		toolbarLayout.add(importButton);

		// Import product from webtop button

		final Button importWebtopButton = new Button(this.getTranslation("csmngr.importwebtop.product.button"), VaadinIcon.UPLOAD.create());
		importWebtopButton.setId("csmngr-importwebtop-button");
		// Marked for the webtop platform only. It is re-enabled through ImportWebtopCalledEvent,
		// because the file choice happens in page JavaScript and not in a server-side dialog.
		this.setForWebtopOnly(importWebtopButton);
		importWebtopButton.setDisableOnClick(true);
		importWebtopButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
		importWebtopButton.getElement().setAttribute("aria-label", this.getTranslation("csmngr.importwebtop.product.button"));
		importWebtopButton.getElement().setAttribute("title", this.getTranslation("csmngr.importwebtop.product.button.title"));
		importWebtopButton.addClickListener(clickEvent -> {
			this.getUI().ifPresent(ui -> {
				// Expects a current user to be present, because the Optional is read with get().
				final UserPreferences userPreferences = Services.getInstance().getCurrentUser().get().getUser().getUserPreferences();
				// The location defaults to an empty string here, where the web import dialog uses
				// null, so the JS call always gets a string.
				String location = "";
				if (userPreferences != null) {
					location = userPreferences.getProductStorageLocation();
				}
				// Fixed label passed to the page script as the file type description.
				final String fileType = "Custom File Type";
				// The config key ends with the tax.period build property, the same key the web
				// import dialog reads for its accepted file type.
				String extension = Services.getInstance().getAppConfiguration().getString("taxcase.filename.extension." + BuildInfo.getProperty("tax.period"));
				// Every dot is removed for the picker. For example, ".xyz" becomes "xyz". The web
				// upload keeps the configured value unchanged.
				extension = extension.replace(".", "");
				// The component element is passed as $0, giving the script the element on which
				// importCaseFromPath is client-callable, followed by the storage location, the
				// type label and the extension.
				ui.getPage().executeJs("selectCaseForImport($0, $1, $2, $3)", this.getElement(), location, fileType, extension);
			});
		});

		// Subscription for the webtop call. Since the call is done by a javascript function the listener here is important to remove the disable state from the button.
		final Registration registrationForWebtopCall = ComponentUtil.addListener(this.getUI().get(), ImportWebtopCalledEvent.class, event -> {
			importWebtopButton.setEnabled(true);

		});
		// Kept so onDetach can remove it; the toolbar, and with it this listener, is created again
		// on the next attach.
		this.getRegistrations().add(registrationForWebtopCall);

		toolbarLayout.add(importWebtopButton);

		// New product button

		final Button newItemButton = new Button(this.getTranslation("csmngr.newitem.button"), VaadinIcon.COIN_PILES.create());
		// Gives the new product button initial focus when the view opens.
		newItemButton.setAutofocus(true);
		newItemButton.setId("csmngr.newitem");
		newItemButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
		newItemButton.addThemeVariants(ButtonVariant.LUMO_PRIMARY);
		newItemButton.getElement().setAttribute("aria-label", this.getTranslation("csmngr.newitem.button"));
		newItemButton.getElement().setProperty("title", this.getTranslation("csmngr.newitem.button"));

		newItemButton.addClickListener(clickEvent -> {
			try {
				// A new product gets the current meta version when one exists and is otherwise
				// left without one.
				final ProductMetadata productMetadata = new ProductMetadata();
				final MetaVersion currentVersion = com.calbetra.core.MetaVersions.getCurrent();
				if (currentVersion != null) {
					productMetadata.setMetaVersion(currentVersion.getId());
				}
				productMetadata.setFromImport(true); // default value for new Products
				// Opens the create/update dialog at the category step, with this component as the
				// dialog's parent.
				final Dialog csDlg = this.getCaseManagerCUDialog(productMetadata, CaseManagerCUViewCategory.class, this);
				csDlg.open();
			} catch (Exception e) {
				// Failures are only logged; the user sees no dialog.
				this.getLogger().log(Level.SEVERE, String.format("%s#case manager new: error on new case", this.getClass().getSimpleName()), e);
			}
		});
		toolbarLayout.add(newItemButton);
		return toolbarLayout;
	}

	private final Component getContentAreaContent() {
		// Passing false stops the grid from creating columns from the bean properties, so only the
		// columns added below exist.
		this.caseManagerGrid = new Grid<>(ProductMetadata.class, false);
		this.caseManagerGrid.setId("csmngr-grid");
		this.caseManagerGrid.setAllRowsVisible(false); // It Lets the grid use the remaining browser window without giving pagination mechanism.
		this.caseManagerGrid.setColumnReorderingAllowed(true);
		// Rows can't be selected. Products are opened by double-click or through the action icons.
		this.caseManagerGrid.setSelectionMode(Grid.SelectionMode.NONE);
		// Clicking a row does not toggle a details row; details are shown in a separate drawer.
		this.caseManagerGrid.setDetailsVisibleOnClick(false);
		this.caseManagerGrid.addThemeVariants(GridVariant.LUMO_WRAP_CELL_CONTENT);
		this.caseManagerGrid.setSizeFull();

		/**
		 * Lazy data provider: every fetch and count is delegated to the service with the query offset, limit and the current filter.
		 */

		this.dataProvider = DataProvider.fromFilteringCallbacks((CallbackDataProvider.FetchCallback<ProductMetadata, ProductMetadataFilter>) query ->
				Services.getInstance().getProducts(query.getOffset(), query.getLimit(), query.getFilter().orElse(null), query.getSortOrders())
						, (CallbackDataProvider.CountCallback<ProductMetadata, ProductMetadataFilter>) query ->
				Services.getInstance().countProducts(query.getOffset(), query.getLimit(), query.getFilter().orElse(null))).withConfigurableFilter();

		// Set the filter before binding the data provider to the grid.
		this.setDataProviderFilter(this.getFilter());
		// The fetch callback also forwards the query sort orders, which carry the sort properties
		// set on the columns below. The count callback receives offset and limit but no sort.
		// Because a filter is set before binding, the filter Optional in the callbacks is present.
		this.caseManagerGrid.setDataProvider(this.getDataProvider());

		// One template holds four icons. Each on-click name matches a withEventHandler below,
		// which receives the row's ProductMetadata.
		final Grid.Column<ProductMetadata> actionColumn = this.caseManagerGrid.addColumn(TemplateRenderer.<ProductMetadata>of(
				"<vaadin-horizontal-layout id='csmngr-action-icons-container' theme='csmngr-action-icons-container-theme'>"
						.concat(String.format(
								"<iron-icon id='csmngr-deleterow-icon' icon='icons:delete' on-click='deleteItem' title='%s' aria-label='%s'></iron-icon>", this.getTranslation("csmngr.removeitem.button"),
								this.getTranslation("csmngr.removeitem.button")))
						.concat(String.format(
								"<iron-icon id='csmngr-editcrudrow-icon' icon='editor:insert-comment' on-click='editProduct' title='%s' aria-label='%s'></iron-icon>",
								this.getTranslation("csmngr.i18n.edititem"),
								this.getTranslation("csmngr.i18n.edititem")))
						.concat(String.format(
								"<iron-icon id='csmngr-details-icon' icon='icons:info-outline' on-click='viewDetails' title='%s' aria-label='%s'></iron-icon>", this.getTranslation("csmngr.grid.action.details"),
								this.getTranslation("csmngr.grid.action.details")))
						.concat(String.format(
								"<iron-icon id='csmngr-open-case-icon' icon='av:play-circle-filled' on-click='openProduct' title='%s' aria-label='%s'></iron-icon>", this.getTranslation("csmngr.grid.action.open"),
								this.getTranslation("csmngr.grid.action.open")))
						.concat("</vaadin-horizontal-layout>"))
				.withEventHandler("deleteItem", productMetadata -> {
					// A new confirm dialog for each click. Nothing happens on cancel; the steps in
					// the confirm listener run only on confirm.
					final CaseManagerDeleteConfirmDialog deleteDialog = new CaseManagerDeleteConfirmDialog();
					deleteDialog.addConfirmListener(event -> {
						// After the presenter deletes the product, the grid is refreshed so the
						// row and the footer count update.
						this.getPresenter().deleteProduct(productMetadata);
						this.getDataProvider().refreshAll();
						// Fired on this component, so only listeners registered on the component
						// itself receive it.
						ComponentUtil.fireEvent(CaseManagerComponent.this, new ProductDeletedEvent(CaseManagerComponent.this, false, productMetadata));

					});
					deleteDialog.open();
				})
				.withEventHandler("editProduct", productMetadata -> {
					// Same dialog builder as the new product button, but it starts at the edit
					// step and uses the existing item.
					final Dialog csDlg = this.getCaseManagerCUDialog(productMetadata, CaseManagerCUViewEdit.class, this);
					csDlg.open();
				})
				.withEventHandler("viewDetails", productMetadata -> {
					// A new drawer is built for each click and passed on in the event. This
					// component does not show the drawer itself.
					ComponentUtil.fireEvent(CaseManagerComponent.this, new ProductDetailsEvent(CaseManagerComponent.this, false, this.getDetails(productMetadata)));
				})
				.withEventHandler("openProduct", productMetadata -> {
					// Only the binary artifact is passed on. This is the same action as the row
					// double-click.
					this.getPresenter().openProduct(productMetadata.getProductBinArtifact());
				}));
		// The width comes from a CSS variable that the filter header layout also uses, so the
		// icons and the filter buttons line up.
		actionColumn.setKey("actionColumn");
		actionColumn.setResizable(false);
		actionColumn.setTextAlign(ColumnTextAlign.START);
		actionColumn.setFlexGrow(0);
		actionColumn.setWidth("var(--ifactory-csmngr-action-column-width)");
		// Frozen so the action icons stay visible while the other columns scroll horizontally.
		actionColumn.setFrozen(true);
		actionColumn.setClassNameGenerator(item -> "csmngr-actionColumnClass");

		/**
		 * Product name Column
		 */

		final Grid.Column<ProductMetadata> productNameColumn = this.caseManagerGrid.addColumn(TemplateRenderer.<ProductMetadata>of(
				"<vaadin-vertical-layout id='csmngr-location-container' theme='csmngr-location-container-theme'>"
						.concat("<span id='csmngr-location-container-name'>[[item.name]]</span>")
						.concat("<span id='csmngr-location-container-location' style='font-size: smaller; font-style: italic'>[[item.location]]</span>")
						.concat("</vaadin-vertical-layout>"))
				.withProperty("name", item -> item.getName())
				.withProperty("location", productMetadata -> {
					// An absent location renders as an empty second line instead of failing the
					// template.
					if (productMetadata.getLocation().isPresent()) {
						return productMetadata.getLocation().get();
					}
					return "";
				}));
		// The header mirrors the two-line cell: the name on top and the location in small italics
		// below.
		productNameColumn.setHeader(new Html("<vaadin-vertical-layout>"
				.concat(String.format("<span>%s</span>", this.getTranslation("csmngr.grid.column.productName")))
				.concat(String.format("<span style='font-size: smaller; font-style: italic'>%s</span>", this.getTranslation("csmngr.grid.column.productLocation")))
				.concat("</vaadin-vertical-layout>")));
		productNameColumn.setWidth("20em");

		/**
		 * Product Owner column
		 */

		final Grid.Column<ProductMetadata> productOwnerColumn = this.caseManagerGrid.addColumn(ProductMetadata::getProductOwner)
				.setHeader(this.getTranslation("csmngr.grid.column.productOwner"));
		// Id, key and sort property are all the same string; the sort property is what reaches the
		// service through the query sort orders.
		productOwnerColumn.setId("productOwner");
		productOwnerColumn.setKey("productOwner");
		productOwnerColumn.setSortProperty("productOwner");
		productOwnerColumn.setWidth("15em");
		productOwnerColumn.setFrozen(false);
		productOwnerColumn.setTextAlign(ColumnTextAlign.START);

		/**
		 * Product Identifier column
		 */
		final Grid.Column<ProductMetadata> productIdentifierColumn = this.caseManagerGrid
				.addColumn(ProductMetadata::getProductIdentifier).setHeader(this.getTranslation("csmngr.grid.column.productIdentifier"));
		productIdentifierColumn.setId("productIdentifier");
		productIdentifierColumn.setKey("productIdentifier");
		productIdentifierColumn.setSortProperty("productIdentifier");
		// A flex grow of zero keeps the column at its set width instead of taking free space.
		productIdentifierColumn.setFlexGrow(0);
		productIdentifierColumn.setWidth("7em");
		productIdentifierColumn.setFrozen(false);
		productIdentifierColumn.setTextAlign(ColumnTextAlign.START);

		/**
		 * Product Subtype Column
		 */

		final Grid.Column<ProductMetadata> productSubtypeColumn = this.caseManagerGrid
				.addColumn(ProductMetadata::getProductSubtype).setHeader(this.getTranslation("csmngr.grid.column.productSubtype"));
		productSubtypeColumn.setId("productSubtype");
		productSubtypeColumn.setKey("productSubtype");
		productSubtypeColumn.setSortProperty("productSubtype");
		productSubtypeColumn.setWidth("15em");
		productSubtypeColumn.setFrozen(false);
		productSubtypeColumn.setTextAlign(ColumnTextAlign.START);

		/**
		 * Product Year column
		 */
		final Grid.Column<ProductMetadata> productYearColumn = this.caseManagerGrid.addColumn(ProductMetadata::getProductYear).setHeader(this.getTranslation("csmngr.grid.column.productyear"));
		productYearColumn.setId("productYear");
		productYearColumn.setKey("productYear");
		productYearColumn.setSortProperty("productYear");
		productYearColumn.setFlexGrow(0);
		productYearColumn.setWidth("7.5em");
		productYearColumn.setFrozen(false);
		productYearColumn.setTextAlign(ColumnTextAlign.START);

		/**
		 * Product Status column
		 */
		final Grid.Column<ProductMetadata> productStatusColumn = this.caseManagerGrid
				.addComponentColumn(productMetadata -> new Span(this.getPresenter().getProductStatusWithDateLabel(productMetadata.getProductStatus(),
						productMetadata.getSubmissionDateAsLocalDateTime())))
				.setHeader(this.getTranslation("csmngr.grid.column.productStatus"));
		// The cell text comes from the presenter and combines the status with the submission date;
		// sorting still uses the productStatus property.
		productStatusColumn.setId("productStatus");
		productStatusColumn.setKey("productStatus");
		productStatusColumn.setSortProperty("productStatus");
		productStatusColumn.setFlexGrow(0);
		productStatusColumn.setWidth("15em");
		productStatusColumn.setFrozen(false);
		productStatusColumn.setTextAlign(ColumnTextAlign.START);

		/**
		 * Product Change date column
		 */

		final Grid.Column<ProductMetadata> changeDateColumn = this.caseManagerGrid.addColumn(
				new LocalDateTimeRenderer<ProductMetadata>(productMetadata -> productMetadata.getLastChangeDateAsLocalDateTime(),
						this.getDateTimeFormatter())).setHeader(this.getTranslation("csmngr.grid.column.changedate"));
		// Renders the last change date with the component's localised formatter.
		changeDateColumn.setId("lastChangeDate");
		changeDateColumn.setKey("lastChangeDate");
		changeDateColumn.setSortProperty("lastChangeDate");
		changeDateColumn.setFlexGrow(0);
		changeDateColumn.setWidth("12em");
		changeDateColumn.setFrozen(false);
		changeDateColumn.setTextAlign(ColumnTextAlign.START);

		/**
		 * Footer row used to show the number of product in the table and label for the current meta-version.
		 */
		final FooterRow footerRow = this.caseManagerGrid.appendFooterRow();
		// This is the initial footer text. The data provider listener below replaces it after
		// every refresh or filter change.
		footerRow.getCell(productNameColumn).setComponent(new Span(this.getPresenter().getTotalNumberOfProducts()));
		// The meta version label is set once here, while the data provider listener only updates
		// the product count.
		footerRow.getCell(changeDateColumn).setComponent(new Span(this.getPresenter().getCurrentVersionString()));

		// Appended after the default header row, so the filter fields sit below the column titles.
		final HeaderRow filterRow = this.caseManagerGrid.appendHeaderRow();

		/**
		 * Owner search field
		 */
		final TextField ownerSearchField = new TextField();
		ownerSearchField.setSizeFull();
		ownerSearchField.setValueChangeMode(ValueChangeMode.ON_BLUR); // event is fired just on blur
		ownerSearchField.setClearButtonVisible(true);
		ownerSearchField.setAutoselect(true);
		ownerSearchField.addThemeVariants(TextFieldVariant.LUMO_SMALL);
		// Blur is used instead of a value change listener. On blur the field value, which is empty
		// when cleared, is written into the current filter, and the filter is applied again.
		ownerSearchField.addBlurListener(textFieldBlurEvent -> {
			// Mutates the shared filter object. setDataProviderFilter then stamps the year and
			// sets it on the data provider, which refreshes the grid.
			this.getFilter().setProductOwner(ownerSearchField.getValue());
			this.setDataProviderFilter(this.getFilter());
		});
		filterRow.getCell(productOwnerColumn).setComponent(ownerSearchField);

		/**
		 * Identifier Search field
		 */
		final TextField identifierSearchField = new TextField();
		identifierSearchField.setSizeFull();
		identifierSearchField.setValueChangeMode(ValueChangeMode.ON_BLUR); // event is fired just on blur
		identifierSearchField.setClearButtonVisible(true);
		identifierSearchField.setAutoselect(true);
		identifierSearchField.addThemeVariants(TextFieldVariant.LUMO_SMALL);
		// Same blur pattern as the owner field, writing the identifier criterion.
		identifierSearchField.addBlurListener(textFieldBlurEvent -> {
			this.getFilter().setProductIdentifier(identifierSearchField.getValue());
			this.setDataProviderFilter(this.getFilter());
		});
		filterRow.getCell(productIdentifierColumn).setComponent(identifierSearchField);

		/**
		 * Product Subtype Search field
		 */
		final TextField subtypeSearchField = new TextField();
		subtypeSearchField.setSizeFull();
		subtypeSearchField.setValueChangeMode(ValueChangeMode.ON_BLUR); // event is fired just on blur
		subtypeSearchField.setClearButtonVisible(true);
		subtypeSearchField.setAutoselect(true);
		subtypeSearchField.addThemeVariants(TextFieldVariant.LUMO_SMALL);
		// Same blur pattern, writing the subtype criterion.
		subtypeSearchField.addBlurListener(textFieldBlurEvent -> {
			this.getFilter().setProductSubtype(subtypeSearchField.getValue());
			this.setDataProviderFilter(this.getFilter());
		});
		filterRow.getCell(productSubtypeColumn).setComponent(subtypeSearchField);

		/**
		 * Status Combobox
		 */

		final ComboBox<StatusBean> statusBox = new ComboBox<>();
		statusBox.setSizeFull();
		// The small theme is set through the raw attribute.
		statusBox.getElement().setAttribute("theme", "small");
		statusBox.setClearButtonVisible(true);
		// The presenter supplies the selectable statuses; each StatusBean shows its text and
		// filters by its code.
		statusBox.setItems(this.getPresenter().getListOfProductStatus());
		statusBox.setItemLabelGenerator(StatusBean::getText);
		statusBox.addValueChangeListener(comboBoxStatusBeanComponentValueChangeEvent -> {
			// Only user changes filter the grid. The programmatic reset by the clear-filter icon is
			// ignored, and that icon has already applied the reset filter.
			if (comboBoxStatusBeanComponentValueChangeEvent.isFromClient()) {
				// Clearing the box sends null, which removes the status criterion.
				this.getFilter().setProductStatus(comboBoxStatusBeanComponentValueChangeEvent.getValue() != null ? comboBoxStatusBeanComponentValueChangeEvent.getValue().getCode() : null);
				this.setDataProviderFilter(this.getFilter());
			}
		});
		filterRow.getCell(productStatusColumn).setComponent(statusBox);

		/**
		 * Clear filter and search icons placed in the action column header
		 */
		final HorizontalLayout filterActionLayout = new HorizontalLayout();
		filterActionLayout.setId("csmngr-action-filter-header");
		filterActionLayout.getThemeList().add("csmngr-action-filter-header-theme");
		filterActionLayout.setSpacing(false);
		// The same CSS width variable as the action column, so the icons fit the frozen cell.
		filterActionLayout.setWidth("var(--ifactory-csmngr-action-column-width)");

		final IronIcon clearFilterButton = new IronIcon("icons", "clear");
		clearFilterButton.setId("csmngr-clearfilter-icon");
		clearFilterButton.getElement().setAttribute("aria-label", this.getTranslation("csmngr.grid.action.reset.search"));
		clearFilterButton.getElement().setAttribute("title", this.getTranslation("csmngr.grid.action.reset.search"));
		clearFilterButton.addClickListener(clickEvent -> {
			// A fresh filter replaces the stored one; it gets the year stamp and refreshes the
			// grid. Later blurs write into this new object.
			this.setDataProviderFilter(new ProductMetadataFilter());
			// Setting the text fields in code does not blur them, so these resets don't write back
			// into the filter. The combo box reset is not from the client and is ignored by its
			// listener.
			ownerSearchField.setValue(ownerSearchField.getEmptyValue());
			identifierSearchField.setValue(identifierSearchField.getEmptyValue());
			subtypeSearchField.setValue(subtypeSearchField.getEmptyValue());
			statusBox.setValue(statusBox.getEmptyValue());
		});

		final IronIcon filterButton = new IronIcon("icons", "search");
		filterButton.setId("csmngr-searchfilter-icon");
		filterButton.getElement().setAttribute("aria-label", this.getTranslation("csmngr.grid.action.search"));
		filterButton.getElement().setAttribute("title", this.getTranslation("csmngr.grid.action.search"));
		// Applies the current filter again, which refreshes the grid with unchanged criteria.
		filterButton.addClickListener(clickEvent -> {
			this.setDataProviderFilter(this.getFilter());
		});

		filterActionLayout.add(clearFilterButton, filterButton);
		// Placed in the action column's cell of the filter row.
		filterRow.getCell(actionColumn).setComponent(filterActionLayout);

		this.caseManagerGrid
				.addItemDoubleClickListener(rowDoubleClicked -> {
					final ProductMetadata rowDoubleClickedItem = rowDoubleClicked.getItem();
					// Double-click opens only the row's binary artifact, the same call as the open
					// icon.
					this.getPresenter().openProduct(rowDoubleClickedItem.getProductBinArtifact());
				});

		// Registers the callback that will refresh the footer with the "number of products" data.
		this.getDataProvider().addDataProviderListener(event -> productNameColumn.setFooter(new Span(this.getPresenter().getTotalNumberOfProducts())));
		// The data provider listener registered just above runs on each refreshAll, and setFilter
		// also refreshes, so every filter change rewrites the product name column footer with the
		// presenter's count.
		return this.caseManagerGrid;
	}

	/**
	 * Builds the web import dialog: a single-file upload with a custom validator chain, an error
	 * row for rejected files, and success or failure listeners that import through the presenter.
	 * Both listeners clean the buffer when they finish.
	 */
	private final ConfirmDialog createImportWebProductDialog() {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setId("csmngr-import-product-dialog");
		// With reject and cancel disabled, the confirm button labelled close is the only dialog
		// button, and it just closes the dialog.
		dialog.setRejectable(false);
		dialog.setCancelable(false);
		dialog.setConfirmButton(this.getTranslation("close.button"), confirmEvent -> dialog.close(), "small primary");
		final H4 header = new H4();
		header.setText(this.getTranslation("csmngr.importweb.product.dialog.title"));
		dialog.setHeader(header);

		final Div contentDiv = new Div();
		final ImportDataFileBuffer buffer = new ImportDataFileBuffer();
		final ImportUpload upload = new ImportUpload(buffer);
		// Only one file per upload.
		upload.setMaxFiles(1);
		final List<String> acceptExtension = new ArrayList<>(1);
		// The accepted type is the configured extension value as is, read from the same config key
		// as the webtop picker but with its dots kept.
		acceptExtension.add(Services.getInstance().getAppConfiguration().getString("taxcase.filename.extension." + BuildInfo.getProperty("tax.period")));
		upload.setAcceptedFileTypes(acceptExtension.toArray(new String[0]));
		// The extensions are joined with commas for the label; with one entry the label shows just
		// that extension.
		upload.setDropLabel(new Label(this.getTranslation("importProduct.upload.i18n.droplabel", String.join(",", acceptExtension))));
		// The existing validators are cleared so only the five added below take part in validate.
		upload.getValidators().clear();
		// The maximum comes from the upload's own max file size. The MIME list is read from
		// config, split on commas, and the extension check uses the same single accepted
		// extension.
		upload.addValidator(new ImportMaxSizeValidator(this.getTranslation("import.upload.i18n.error.fileIsTooBig"), (long) upload.getMaxFileSize()))
				.addValidator(new ImportMinSizeValidator(this.getTranslation("import.upload.validation.minsize"), 0L))
				.addValidator(new ImportMimeTypeValidator(this.getTranslation("import.upload.validation.incorrectFileType"), Services.getInstance().getAppConfiguration().getList("taxcase.import.upload.acceptedTypes", ",")))
				.addValidator(new ImportUniqueFileValidator(this.getTranslation("import.upload.validation.fileExists")))
				.addValidator(new ImportExtensionValidator(this.getTranslation("import.upload.validation.incorrectFileExtension"), acceptExtension));

		// The client sends file-reject with the two event data keys requested after the listener.
		// The rejection is logged and shown as an error row.
		upload.getElement().addEventListener("file-reject", domEvent -> {
			final JsonObject eventData = domEvent.getEventData();
			this.getLogger().log(Level.WARNING, String.format("%s - %s", eventData.getString("event.detail.file.name"), eventData.getString("event.detail.error")));
			// Given the id that getImportUploadError sets on its row, called before the new row is
			// added.
			IFComponentUtil.removeComponentFromParent(contentDiv, "upload-warningrow-container");
			contentDiv.add(this.getImportUploadError(eventData));

		}).addEventData("event.detail.file.name").addEventData("event.detail.error");
		// The reason's message is shown against the file in the upload list, and any error while
		// doing that is only logged.
		upload.addFailedListener(failedEvent -> {
			try {
				this.markUploadFileWithError(contentDiv, upload, failedEvent.getFileName(), failedEvent.getReason().getMessage());
			} catch (Exception e) {
				this.getLogger().log(Level.SEVERE, String.format("%s#failedListener: error importing product", this.getClass().getSimpleName()), e);
			} finally {
				// The buffer is cleaned whether or not marking the error succeeded.
				buffer.clean();
			}
		});
		// Steps in order: read the buffered data, set the content length and the storage location,
		// run the validator chain, import through the presenter, and refresh the grid only when
		// both the validation and the import return no error.
		upload.addSucceededListener(succeededEvent -> {
			try {
				final ImportData importData = buffer.getFileData();
				// The content length comes from the upload event, not from the buffer.
				importData.setContentLength(succeededEvent.getContentLength());
				final UserPreferences userPreferences = Services.getInstance().getCurrentUser().get().getUser().getUserPreferences();
				String location = null;
				if (userPreferences != null) {
					location = userPreferences.getProductStorageLocation();
				}
				importData.setLocation(location);
				// An error message here means the file is marked and the presenter is never
				// called.
				final Optional<String> validationErrors = upload.validate(importData, Services.getInstance());
				if (validationErrors.isPresent()) {
					this.markUploadFileWithError(contentDiv, upload, succeededEvent.getFileName(), validationErrors.get());
				} else {
					// Only the name passed to the presenter is sanitised; the error markers use
					// the file name as received in the event.
					final Optional<String> importErrors = this.getPresenter().importWebProduct(FileNameSanitizer.sanitize(succeededEvent.getFileName()), importData);
					if (importErrors.isPresent()) {
						this.markUploadFileWithError(contentDiv, upload, succeededEvent.getFileName(), importErrors.get());
					} else {
						// The refresh runs inside ui.access so the grid and the footer are updated
						// under the UI's session lock.
						this.getUI().ifPresent(ui -> ui.access(() -> this.getDataProvider().refreshAll()));
					}
				}
			} catch (Exception e) {
				this.getLogger().log(Level.SEVERE, String.format("%s#succeedListener: error importing product", this.getClass().getSimpleName()), e);
				// Unexpected exceptions are logged and their message is shown against the file.
				this.markUploadFileWithError(contentDiv, upload, succeededEvent.getFileName(), e.getMessage());
			} finally {
				// The buffer is cleaned on every path, success, error or exception.
				buffer.clean();
			}

		});

		// The tip text comes from the presenter for the following tax period and is shown below
		// the upload.
		final Label uploadTipArea = new Label(this.getPresenter().getFollowingTaxPeriodTranslationText("importProduct.upload.tip"));
		UIUtils.setInnerHtml(uploadTipArea);
		contentDiv.add(upload, uploadTipArea);
		// The whole content div, with the upload and the tip, becomes the dialog body.
		dialog.setText(contentDiv);
		return dialog;
	}

	public final CaseManagerPresenter getPresenter() {
		return this.presenter;
	}

	private final DateTimeFormatter getDateTimeFormatter() {
		return this.dateTimeFormatter;
	}

	/**
	 * The following method renders upload errors
	 *
	 * @param eventData
	 *            the {@link JsonObject} event data representing the given error
	 *
	 * @return a new {@link Component}
	 */

	private final Component getImportUploadError(final JsonObject eventData) {
		// Builds one error row: an error icon, the file name above the red error text, and a clear
		// icon that removes the row. The row's id is the one the reject and error paths remove
		// before a new error is shown.
		final HorizontalLayout errorRowLayout = new HorizontalLayout();
		errorRowLayout.setId("upload-warningrow-container");
		errorRowLayout.getThemeList().add("upload-warningrow-container-theme");
		errorRowLayout.setPadding(false);
		errorRowLayout.setMargin(false);
		errorRowLayout.setSpacing(true);
		errorRowLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);

		final IronIcon icon = new IronIcon("icons", "error-outline");
		icon.setId("upload-error-icon");

		final Div fileNameDiv = new Div();
		String displayText = eventData.getString("event.detail.file.name");
		// A null file name is shown as empty text.
		if (displayText == null) {
			displayText = "";
		}
		fileNameDiv.setText(displayText);

		final Div errorTextDiv = new Div();
		errorTextDiv.setText(eventData.getString("event.detail.error"));
		errorTextDiv.getStyle().set("color", "var(--lumo-error-text-color)");

		final Div importLineDiv = new Div(fileNameDiv, errorTextDiv);
		importLineDiv.setId("list-item-container");
		importLineDiv.getStyle().set("margin-left", "var(--lumo-space-xs)");

		// Expanding the middle block pushes the clear icon to the end of the row.
		errorRowLayout.expand(importLineDiv);

		final IronIcon removeErrorIcon = new IronIcon("icons", "clear");
		removeErrorIcon.setId("upload-clear-error-icon");
		// Only the row's element is detached from its parent.
		removeErrorIcon.addClickListener(event -> errorRowLayout.getElement().removeFromParent());

		errorRowLayout.add(icon, importLineDiv, removeErrorIcon);
		return errorRowLayout;
	}

	/**
	 * Removes any reject error row, then asks the page script to mark the named file in the upload
	 * list with the message. Nothing happens on the client if the component has no UI.
	 */
	private void markUploadFileWithError(final Div contentDiv, final ImportUpload upload, final String importFileFullPath, final String errorMessage) {
		IFComponentUtil.removeComponentFromParent(contentDiv, "upload-warningrow-container");
		this.getUI().ifPresent(ui -> ui.getPage().executeJs("importUploadMarkFileWithError($0, $1, $2)", upload.getElement(), importFileFullPath, errorMessage));
	}

	/**
	 * Builds a right-side drawer for one product: a download button, the main fields, and three
	 * collapsible lists of receipts, product PDFs and calculation artifacts, with the header
	 * showing the name and a footer to close it.
	 */
	final DetailsDrawer getDetails(final ProductMetadata productMetadata) {

		final DetailsDrawer detailsDrawer = new DetailsDrawer(DetailsDrawer.Position.RIGHT);
		// The metadata is stored on the drawer under the ProductMetadata class key, so code that
		// receives the drawer can read it back.
		ComponentUtil.setData(detailsDrawer, ProductMetadata.class, productMetadata);

		final VerticalLayout rootLayout = new VerticalLayout();

		final HorizontalLayout actionIconsLayout = new HorizontalLayout();
		actionIconsLayout.getThemeList().add("csmngr-action-icons-detailcontainer-theme");
		actionIconsLayout.setAlignItems(FlexComponent.Alignment.CENTER);
		actionIconsLayout.setDefaultVerticalComponentAlignment(FlexComponent.Alignment.CENTER);
		actionIconsLayout.setMargin(false);
		actionIconsLayout.setPadding(false);
		actionIconsLayout.setWidthFull();

		// Opens the save-as dialog from UIUtils; failures are only logged.
		final Button saveAsButtonArea = new Button(this.getTranslation("csmngr.view.saveas.button.arialabel"), new IronIcon("icons", "file-download"));
		saveAsButtonArea.setId("csmngr-download-button");
		saveAsButtonArea.getElement().setAttribute("aria-label", this.getTranslation("csmngr.view.saveas.button.arialabel"));
		saveAsButtonArea.getElement().setAttribute("title", this.getTranslation("csmngr.view.saveas.button.title"));
		saveAsButtonArea.addClickListener(event -> {
			try {
				final Dialog saveAsDialog = UIUtils.getSaveAsDialog(productMetadata);
				saveAsDialog.open();
			} catch (Exception e) {
				this.getLogger().log(Level.SEVERE, String.format("%s#saveas: error saving case as...", this.getClass().getSimpleName()), e);
			}
		});
		actionIconsLayout.add(saveAsButtonArea);

		rootLayout.add(actionIconsLayout);
		rootLayout.add(new Hr());
		// Product Name
		rootLayout.add(new Span(String.format("%s: %s", this.getTranslation("csmngr.view.name"), productMetadata.getName())));
		// Product Path/Location
		if (productMetadata.getLocation().isPresent()) {
			// The path line is added only when a location is present.
			rootLayout.add(new Span(String.format("%s: %s", this.getTranslation("csmngr.view.path"), productMetadata.getLocation().get())));
		}
		// Product MetaVersion Label
		rootLayout.add(new Span(String.format("%s: %s", this.getTranslation("csmngr.view.category"), this.getPresenter().getMetaVersionLabel(productMetadata.getMetaVersion()))));
		// Product Creation Date
		rootLayout.add(new Span(String.format("%s: %s", this.getTranslation("csmngr.view.creation.date"), productMetadata.getCreationDateAsLocalDateTime().format(this.getDateTimeFormatter()))));
		// Product last Change DaTE
		rootLayout.add(new Span(String.format("%s: %s", this.getTranslation("csmngr.view.lastchange.date"), productMetadata.getLastChangeDateAsLocalDateTime().format(this.getDateTimeFormatter()))));
		// Product Last Change User
		rootLayout.add(new Span(String.format("%s: %s", this.getTranslation("csmngr.view.user"), productMetadata.getLastChangeUser() != null ? productMetadata.getLastChangeUser() : "")));
		rootLayout.add(new Hr());
		// Product Remarks
		rootLayout.add(new Span(String.format("%s: %s", this.getTranslation("csmngr.view.remarks"), productMetadata.getRemarks() != null ? productMetadata.getRemarks() : "")));
		rootLayout.add(new Hr());

		/**
		 * Product Receipts Details
		 */
		final Details receiptDetails = new Details();
		// Disabled by default so an empty list can't be expanded; it is enabled only when receipts
		// exist.
		receiptDetails.addThemeVariants(DetailsVariant.SMALL);
		receiptDetails.setSummaryText(this.getTranslation("csmngr.view.receipts"));
		receiptDetails.setEnabled(false);

		final Div detailsDiv = new Div();

		// A null list is treated the same as an empty one.
		if (productMetadata.getReceiptArtifacts() != null && !productMetadata.getReceiptArtifacts().isEmpty()) {
			receiptDetails.setEnabled(true);
			// Sorted newest first by creation date. For example, receipts created at 09:00 and
			// 10:00 on the same day list the 10:00 one first.
			productMetadata.getReceiptArtifacts().stream()
					.sorted(Comparator.comparing(ProductArtifact::getCreationDateAsLocalDateTime).reversed())
					.forEach(receipt -> {
						final IronIcon documentIcon = new IronIcon("image", "picture-as-pdf");
						documentIcon.setId("csmngr-preview-receipt-icon");
						documentIcon.getElement().setAttribute("aria-label", this.getTranslation("csmngr.view.receipt.icon.arialabel"));
						documentIcon.getElement().setAttribute("title", this.getTranslation("csmngr.view.receipt.icon.title"));
						documentIcon.addClickListener(event -> {
							try {
								// The content is read from the service on each click, not when the
								// drawer is built.
								final byte[] receiptContent = Services.getInstance().readArtifactContent(receipt).getContent();
								// The file name is the translated prefix plus the product name
								// with .pdf. For a product named Case1 it ends in Case1.pdf.
								final String fileName = String.format("%s%s.pdf", this.getTranslation("filename.prefix.receipt"), productMetadata.getName());
								// Each call of the supplier opens a new stream over the same byte
								// array, so the resource can be read more than once.
								final StreamResource resource = new StreamResource(fileName, () -> new ByteArrayInputStream(receiptContent));
								// The MIME type is compared ignoring case. Any other type is shown
								// in the image viewer, with the .pdf name used as alt text.
								if (com.calbetra.services.C.FileType.PDF.getMimeType().equalsIgnoreCase(receipt.getMimeType())) {
									final IFPdfViewer viewer = new IFPdfViewer(resource, fileName);
									viewer.open();
								} else {
									// Not a PDF: shown as an image
									final IFImageViewer viewer = new IFImageViewer(resource);
									viewer.setImgAltText(fileName);
									viewer.open();
								}
							} catch (Exception e) {
								// Failures are logged with the artifact and reported to the user
								// through an error notification.
								this.getLogger().log(Level.SEVERE, String.format("%s#viewReceipt: error viewing the receipt: %s", this.getClass().getSimpleName(), receipt), e);
								UIUtils.showErrorNotification(this.getUI(), "csmngr.view.receipt.error");
							}
						});
						// Receipt creation date in the component's localised format.
						final Span dateLabel = new Span(receipt.getCreationDateAsLocalDateTime().format(this.getDateTimeFormatter()));

						final HorizontalLayout receiptRowLayout = new HorizontalLayout();
						receiptRowLayout.getThemeList().add("csmngr-details-receipt-container-theme");
						receiptRowLayout.setAlignItems(FlexComponent.Alignment.CENTER);
						receiptRowLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
						receiptRowLayout.setSpacing(true);
						receiptRowLayout.setMargin(false);
						receiptRowLayout.setPadding(false);
						// The icon and the date share the row space in a 1 to 2 ratio.
						receiptRowLayout.setFlexGrow(1.0, documentIcon);
						receiptRowLayout.setFlexGrow(2.0, dateLabel);
						receiptRowLayout.add(documentIcon, dateLabel);
						detailsDiv.add(receiptRowLayout);
						// A line break follows each row, the last one included.
						detailsDiv.getElement().appendChild(ElementFactory.createBr());
					});
		}
		// The content is set even when no rows were added; the section then stays disabled.
		receiptDetails.setContent(detailsDiv);
		rootLayout.add(receiptDetails);

		/****************************************************************************************
		 * Product artifacts (PDF file) Details
		 ****************************************************************************************/
		final Details artifactDetails = new Details();
		artifactDetails.addThemeVariants(DetailsVariant.SMALL);
		artifactDetails.setSummaryText(this.getTranslation("csmngr.view.product.artifacts"));
		// Disabled until product PDF artifacts exist, using the same rule as the receipts section.
		artifactDetails.setEnabled(false);

		final Div artifactDetailsDiv = new Div();

		// A null list is treated the same as an empty one.
		if (productMetadata.getProductPdfArtifacts() != null && !productMetadata.getProductPdfArtifacts().isEmpty()) {
			artifactDetails.setEnabled(true);

			// Newest first, as for receipts.
			productMetadata.getProductPdfArtifacts().stream()
					.sorted(Comparator.comparing(ProductArtifact::getCreationDateAsLocalDateTime).reversed())
					.forEach(artifact -> {
						final IronIcon documentIcon = new IronIcon("image", "picture-as-pdf");
						documentIcon.setId("csmngr-preview-artifact-icon");
						documentIcon.getElement().setAttribute("aria-label", this.getTranslation("csmngr.view.productartifact.icon.arialabel"));
						documentIcon.getElement().setAttribute("title", this.getTranslation("csmngr.view.productartifact.icon.title"));
						documentIcon.addClickListener(event -> {
							try {
								// Read on click from the service, the same as for receipts.
								final byte[] taxDeclarationContent = Services.getInstance().readArtifactContent(artifact).getContent();
								// Uses the tax declaration prefix in the file name.
								final String fileName = String.format("%s%s.pdf", this.getTranslation("filename.prefix.taxDeclaration"), productMetadata.getName());
								final StreamResource resource = new StreamResource(fileName, () -> new ByteArrayInputStream(taxDeclarationContent));
								// Same PDF or image choice as for receipts.
								if (com.calbetra.services.C.FileType.PDF.getMimeType().equalsIgnoreCase(artifact.getMimeType())) {
									final IFPdfViewer viewer = new IFPdfViewer(resource, fileName);
									viewer.open();
								} else {
									// Not a PDF: shown as an image
									final IFImageViewer viewer = new IFImageViewer(resource);
									viewer.setImgAltText(fileName);
									viewer.open();
								}
							} catch (Exception e) {
								this.getLogger().log(Level.SEVERE, String.format("%s#viewProductArtifact: error viewing the product artifact: %s", this.getClass().getSimpleName(), artifact), e);
								UIUtils.showErrorNotification(this.getUI(), "csmngr.view.productartifact.error");
							}
						});
						final Span dateLabel = new Span(artifact.getCreationDateAsLocalDateTime().format(this.getDateTimeFormatter()));

						final HorizontalLayout artifactRowLayout = new HorizontalLayout();
						artifactRowLayout.getThemeList().add("csmngr-details-artifact-container-theme");
						artifactRowLayout.setAlignItems(FlexComponent.Alignment.CENTER);
						artifactRowLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
						artifactRowLayout.setSpacing(true);
						artifactRowLayout.setMargin(false);
						artifactRowLayout.setPadding(false);
						artifactRowLayout.setFlexGrow(1.0, documentIcon);
						artifactRowLayout.setFlexGrow(2.0, dateLabel);
						artifactRowLayout.add(documentIcon, dateLabel);
						artifactDetailsDiv.add(artifactRowLayout);
						artifactDetailsDiv.getElement().appendChild(ElementFactory.createBr());
					});

		}
		artifactDetails.setContent(artifactDetailsDiv);
		rootLayout.add(artifactDetails);

		/****************************************************************************************
		 * Calculation artifacts Details
		 ****************************************************************************************/

		final Details calculationDetails = new Details();
		calculationDetails.addThemeVariants(DetailsVariant.SMALL);
		// Third section for calculation artifacts, disabled until any exist.
		calculationDetails.setSummaryText(this.getTranslation("csmngr.view.product.artifacts.calculation"));
		calculationDetails.setEnabled(false);

		final Div calculationDetailsDiv = new Div();

		// A null list is treated the same as an empty one.
		if (productMetadata.getCalculationArtifacts() != null && !productMetadata.getCalculationArtifacts().isEmpty()) {
			calculationDetails.setEnabled(true);

			productMetadata.getCalculationArtifacts().stream()
					.sorted(Comparator.comparing(ProductArtifact::getCreationDateAsLocalDateTime).reversed())
					.forEach(artifact -> {
						final IronIcon documentIcon = new IronIcon("image", "picture-as-pdf");
						// Has its own icon id but reuses the product artifact labels and error
						// keys.
						documentIcon.setId("csmngr-preview-calculation-icon");
						documentIcon.getElement().setAttribute("aria-label", this.getTranslation("csmngr.view.productartifact.icon.arialabel"));
						documentIcon.getElement().setAttribute("title", this.getTranslation("csmngr.view.productartifact.icon.title"));
						documentIcon.addClickListener(event -> {
							try {
								final byte[] taxCalculationContent = Services.getInstance().readArtifactContent(artifact).getContent();
								// Uses the tax calculation prefix in the file name.
								final String fileName = String.format("%s%s.pdf", this.getTranslation("filename.prefix.taxCalculation"), productMetadata.getName());
								final StreamResource resource = new StreamResource(fileName, () -> new ByteArrayInputStream(taxCalculationContent));
								if (com.calbetra.services.C.FileType.PDF.getMimeType().equalsIgnoreCase(artifact.getMimeType())) {
									final IFPdfViewer viewer = new IFPdfViewer(resource, fileName);
									viewer.open();
								} else {
									// Not a PDF: shown as an image
									final IFImageViewer viewer = new IFImageViewer(resource);
									viewer.setImgAltText(fileName);
									viewer.open();
								}
							} catch (Exception e) {
								// Logs the same message text as the product artifact section.
								this.getLogger().log(Level.SEVERE, String.format("%s#viewProductArtifact: error viewing the product artifact: %s", this.getClass().getSimpleName(), artifact), e);
								UIUtils.showErrorNotification(this.getUI(), "csmngr.view.productartifact.error");
							}
						});
						final Span dateLabel = new Span(artifact.getCreationDateAsLocalDateTime().format(this.getDateTimeFormatter()));

						final HorizontalLayout calculationRowLayout = new HorizontalLayout();
						calculationRowLayout.getThemeList().add("csmngr-details-calculation-container-theme");
						calculationRowLayout.setAlignItems(FlexComponent.Alignment.CENTER);
						calculationRowLayout.setJustifyContentMode(FlexComponent.JustifyContentMode.CENTER);
						calculationRowLayout.setSpacing(true);
						calculationRowLayout.setMargin(false);
						calculationRowLayout.setPadding(false);
						calculationRowLayout.setFlexGrow(1.0, documentIcon);
						calculationRowLayout.setFlexGrow(2.0, dateLabel);
						calculationRowLayout.add(documentIcon, dateLabel);
						calculationDetailsDiv.add(calculationRowLayout);
						calculationDetailsDiv.getElement().appendChild(ElementFactory.createBr());
					});

		}
		calculationDetails.setContent(calculationDetailsDiv);
		rootLayout.add(calculationDetails);

		// The drawer gets the assembled body, a header with the product name and a close footer.
		detailsDrawer.setContent(rootLayout);
		// Drawer header
		detailsDrawer.setHeader(new DetailsDrawerHeader(productMetadata.getName()));
		// Drawer Footer
		final FooterClose footer = new FooterClose();
		// Closing detaches the drawer element from wherever it was placed, then fires
		// ProductDetailsHideEvent with that drawer.
		footer.addCloseListener(event -> {
			detailsDrawer.getElement().removeFromParent();
			ComponentUtil.fireEvent(this, new ProductDetailsHideEvent(this, false, detailsDrawer));
		});
		detailsDrawer.setFooter(footer);
		return detailsDrawer;
	}

	private final ConfigurableFilterDataProvider<ProductMetadata, Void, ProductMetadataFilter> getDataProvider() {
		return this.dataProvider;
	}

	/**
	 * Replaces null with an empty filter, stamps the application year parsed from the tax.period
	 * build property, stores it as the current filter and sets it on the data provider, which
	 * refreshes the grid. Integer.valueOf throws NumberFormatException if the property is not an
	 * integer.
	 */
	private final void setDataProviderFilter(ProductMetadataFilter productMetadataFilter) {
		if (productMetadataFilter == null) {
			productMetadataFilter = new ProductMetadataFilter();
		}
		// Always set the year on the filter
		productMetadataFilter.setApplicationYear(Integer.valueOf(BuildInfo.getProperty("tax.period")));
		// Stored so later blur and combo box listeners mutate this same object.
		this.filter = productMetadataFilter;
		this.getDataProvider().setFilter(productMetadataFilter);
	}

	private final ProductMetadataFilter getFilter() {
		return this.filter;
	}

	private final List<Registration> getRegistrations() {
		return this.registrations;
	}

	/**
	 * Builds a modal create/update dialog. Adding it to the parent before returning attaches it,
	 * so the attach listener has already added the view and the listeners when the caller opens
	 * it. The registration list is local to this one dialog.
	 */
	private final Dialog getCaseManagerCUDialog(final ProductMetadata productMetadata, final Class<? extends CaseManagerCUComponent> startView, final HasComponents parent) {
		final List<Registration> registrationList = new ArrayList<>();
		final Dialog csDlg = new Dialog();
		// Modal and closable with Esc, but an outside click does not close it, so typed data isn't
		// lost by a stray click.
		csDlg.setModal(true);
		csDlg.setCloseOnEsc(true);
		csDlg.setCloseOnOutsideClick(false);
		csDlg.setDraggable(false);
		csDlg.getElement().setAttribute("theme", "csmngr-cu-dialog-theme");
		// The view is created on attach, and the cancel and save listeners are registered on the
		// UI, where the view's events are fired.
		csDlg.addAttachListener(event -> {
			csDlg.add(new CaseManagerCUView(productMetadata, this.getPresenter(), startView));
			// Cancel releases the presenter resources and closes the dialog, which also runs the
			// opened-change cleanup below.
			final Registration cancelRegistration = ComponentUtil.addListener(event.getUI(), CaseManagerCUCancelEvent.class, cancelEvent -> {
				this.getPresenter().releaseResources();
				csDlg.close();
			});
			registrationList.add(cancelRegistration);

			// Save stores the item through the presenter, refreshes the grid and closes the
			// dialog.
			final Registration saveRegistration = ComponentUtil.addListener(event.getUI(), CaseManagerCUSaveEvent.class,
					saveEvent -> {
						this.getPresenter().saveProduct(saveEvent.getItem());
						this.getDataProvider().refreshAll();
						csDlg.close();
					});
			registrationList.add(saveRegistration);
		});

		// On detach the UI listeners are removed so later cancel or save events don't reach a
		// closed dialog, and the children are cleared so the view is not kept after the dialog is
		// gone.
		csDlg.addDetachListener(event -> {
			registrationList.forEach(registration -> registration.remove());
			csDlg.removeAll();
		});
		// Opened-change fires for opening as well, so only the closed state triggers the cleanup.
		csDlg.addOpenedChangeListener(event -> {
			// A closed dialog (Cancel, Save, Esc) releases the held previous-year case and is removed
			// from its parent, which triggers the detach cleanup above.
			if (!csDlg.isOpened()) {
				this.getPresenter().releaseResources();
				csDlg.getElement().removeFromParent();
			}
		});

		// Adding the dialog to the parent is what triggers the attach listener above.
		parent.add(csDlg);
		return csDlg;
	}

}
