package com.calbetra.lujp.ui.annexes;

import com.calbetra.attachment.A.A.AnnexCategoryList;
import com.calbetra.attachment.A.A.ModelAnnexCategoryList;
import com.calbetra.attachment.dropbox.DropBoxPageCounters;
import com.calbetra.attachment.dropbox.DropBoxRestfulService;
import com.calbetra.attachment.dropbox.DropBoxRestfulServiceException;
import com.calbetra.attachment.dropbox.DropBoxTicketEvent;
import com.calbetra.attachment.dropbox.QRCodeGenerator;
import com.calbetra.attachment.dropbox.QRCodeGeneratorException;
import com.calbetra.attachment.dropbox.json.DropBoxDocument;
import com.calbetra.attachment.dropbox.json.DropBoxPage;
import com.calbetra.attachment.dropbox.json.DropBoxTocPageEntry;
import com.calbetra.component.imgviewer.IFImageViewer;
import com.calbetra.fk.impl.D.DefaultFormModel;
import com.calbetra.lujp.ui.UIPresenter;
import com.calbetra.lujp2021.B.ModelSettings;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.services.data.AnnexContent;
import com.calbetra.services.data.AnnexMetadata;
import com.calbetra.services.data.AnnexMetadataFilter;
import com.calbetra.services.data.AnnexSourceType;
import com.calbetra.services.data.CurrentProduct;
import com.calbetra.services.data.DropBoxMetadata;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.server.StreamResource;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ws.rs.core.Response;

import org.apache.commons.io.FilenameUtils;

/**
 * Presenter for the {@link AnnexViewComponent} that implements the additional functions for an annex.
 * 
 * This class contains the following operations:
 * <ul>
 *  <li> Handling annexes: upload, delete, update and open a view for a certain annex
 *  <li> Filtering annexes: according with different parameters
 *  <li> Gathering basic metrics: total annexes size
 *  <li> Downloading annexes from the drop-box service
 * </ul>
 */
public final class AnnexPresenter implements Loggable, UIPresenter {

    /**
     * Code for the category of annexes
     */
    private final String CATEGORY_ID = "annexCategories";

    /**
     * Parameter with for the drop-box remote service end-point
     */
    private final String DROPBOX_RS_ENDPOINT_URL = "dropbox.rs.endpoint.url";

    /**
     * Main class for annexes categories
     */
    private AnnexCategoryList annexCategories;

    /**
     * The associated view
     */
    private AnnexViewComponent view;

    /**
     * A filter that stores the filtering parameters for the grid
     */
    private AnnexMetadataFilter filter;

    /**
     *  Data provider that retrieves data from the database. This is the data provider to be used by the grid in the view.
     */

    private ConfigurableFilterDataProvider<AnnexMetadata, Void, AnnexMetadataFilter> filterDataProvider;

    /**
     * The service that makes remote calls to the drop-box service.
     */
    private DropBoxRestfulService dropBoxService;

    /**
     * The end-point of the remote service.
     */
    private String endPointUrl;
    

    /**
     * Initializes this presenter
     * 
     * @param view The associated view
     */
    final void init(AnnexViewComponent view) {
        
        this.view = view;
        
        // With no active product, filter, end-point and drop-box service all stay null, while the
        // data provider and categories are still created.
        Optional<CurrentProduct> curProd = Services.getInstance().getCurrentProduct();
        if (curProd.isPresent()){

            filter = new AnnexMetadataFilter(curProd.get().getMetadata());
            
            // create end-point for drop-box to process QR-Code
            this.endPointUrl = this.getDropBoxEndPoint(curProd.get().getModel());
            
            // connection to service that manages drop-box tickets
            this.dropBoxService = new DropBoxRestfulService(this.endPointUrl);
        
        } else {
            getLogger().log(Level.SEVERE, String.format("%s#init: cannot initialize annex presenter as there is no active case", getClass().getSimpleName()));
        }
        
        // data provider
        filterDataProvider = DataProvider.<AnnexMetadata, AnnexMetadataFilter>fromFilteringCallbacks(
            query -> {
              // Fetch callback: receives offset, limit, filter and sort orders from the grid
              // query.
              return Services.getInstance().getAnnexes(query.getOffset(), query.getLimit(), query.getFilter().orElse(null), query.getSortOrders());},
              query -> {
                // Count callback: same query without sort orders; an absent filter is passed as
                // null.
                return Services.getInstance().countAnnexes(query.getOffset(), query.getLimit(), query.getFilter().orElse(null));} ).withConfigurableFilter();
        
        // The filter from the active product is applied to the grid from the start.
        filterDataProvider.setFilter(filter);
        
        this.annexCategories = new ModelAnnexCategoryList(CATEGORY_ID);

    }
    

    /**
     * Get the list of categories associated with this CRF. Since the list is used in a combo-box in the view, we map the categories
     * into a simple pojo containing code/text.
     * 
     * @param locale the locale to use to retrieve items in that locale
     * @return A list of categories associated with this CRF
     */

    final List<AnnexCategoryBean> getListOfCategories(Locale locale) {
        final List<AnnexCategoryBean> list = new ArrayList<>();
        try {
            final Map<String,String> categories = this.annexCategories.getCategories(Services.getInstance().getCurrentModel(),locale);
            categories.keySet().stream().forEach(code -> {
                // One bean per entry of the category map, in the map's key order; on error the
                // list may be empty or partly filled.
                list.add(new AnnexCategoryBean(code, categories.get(code)));
            });

        } catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#getListOfCategories: error getting categories", getClass().getSimpleName()), e);
        }
        return list;
    }
    
    /**
     * Gets the category label for a given code.
     * 
     * @param services the current session data
     * @param code the given code
     * @param locale the locale of the label
     * @return the label of the category for the given code, or null on error
     */
    final String getCategoryLabel (ApplicationService services, String code, Locale locale) {
        String label = null;
        try {
            label = this.annexCategories.getCategoryText(services.getCurrentModel(),code,locale);
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#getCategoryLabel: error getting category of annex", getClass().getSimpleName()), e);
        }
        // Null when the lookup failed; callers receive null rather than an exception.
        return label;
    }

    /**
     * Add a new Annex for the given {@link AnnexFileData} object and other metadata.
     * 
     * @param annexFileData the annex data to store
     * @param services the current session data
     * @throws AnnexManagerException When the annex can't be added to the persistent layer.
     */
    final void addAnnex(AnnexFileData annexFileData, ApplicationService services) throws AnnexManagerException {

        // create metadata object
        final AnnexMetadata annex = new AnnexMetadata(services.getTimeZoneOffset());
        final OffsetDateTime now = OffsetDateTime.now();
        annex.setCreationDate(now);
        annex.setLastChangeDate(now);
        annex.setMimeType(annexFileData.getDeterminedMimeType());
        annex.setSource(AnnexSourceType.UPLOAD.name());
        
        // The determined mime type wins over the one sent with the upload; when they differ, its
        // extension is appended to the name.
        String annexName = com.calbetra.services.C.FileNameSanitizer.sanitize(annexFileData.getFileName());
        if(!Objects.equals(annexFileData.getMimeType(), annexFileData.getDeterminedMimeType())) {
            annexName = annexName.concat(".").concat(com.calbetra.services.C.FileType.fromMimeType(annexFileData.getDeterminedMimeType()).getExtension());
        }
        //check if annexName already exists
        annexName = getUniqueAnnexName(annexName, services);

        annex.setName(annexName);
        annex.setSize(annexFileData.getContentLength());
        annex.setType(annexFileData.getType());

        try {
            // an annex can only be added to the active product
            Optional<CurrentProduct> curProd = services.getCurrentProduct();
            if (!curProd.isPresent()) {
                throw new AnnexManagerException(String.format("%s#addAnnex: cannot add annex:%s as there is no active case", getClass().getSimpleName(), annexFileData.getFileName()));
            }
            
            annex.setProduct(curProd.get().getMetadata());

            // this saves the metadata and the annex in binary format in the database
            services.addAnnex(annex, annexFileData.getContentAsBytes());
            
            // count annexes per category per case
            this.saveAnnexCountToModel(services); 

            // refresh the grid
            getView().refreshGrid();
            
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#addAnnex: error adding/creating a new annex", getClass().getSimpleName()), e);
            throw new AnnexManagerException(e);
        }

    }

    /**
     * Opens a preview of the given annex.
     * 
     * @param annex the {@link AnnexMetadata} of the file to open
     * @throws AnnexManagerException When the annex can't be found in the database
     */
    final void openAnnex(AnnexMetadata annex) throws AnnexManagerException {
        try {
            // get the content of the annex from the database
            AnnexContent annexContent = Services.getInstance().readAnnexContent(annex); 
    
            // now we extract the bytes and create a stream
            StreamResource res = new StreamResource(annex.getName(), () -> new ByteArrayInputStream(annexContent.getContent()));
    
            // if it's pdf, it will be open in separate html page,
            // else, it will be open in dialog
            if (com.calbetra.services.C.FileType.PDF.getMimeType().equalsIgnoreCase(annex.getMimeType())) 
            {
                // provide preview as pdf href
                getView().setPreviewPdfHref(res); 
            }
            else 
            {
                IFImageViewer imageViewer = new IFImageViewer(res);
                imageViewer.setImgAltText(annex.getName());
                imageViewer.open();
            }
        }
        catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#openAnnex: error opening annex:%s", getClass().getSimpleName(), annex.getName()), e);
            throw new AnnexManagerException(e);
        }
    }

    /**
     * Deletes the annex with the given id from the database, refresh the annex count object associated with the case and also refresh the data provider.
     * 
     * @param annex the {@link AnnexMetadata} of the annex to delete
     * @param services the current session data
     * @throws AnnexManagerException When the annex can't be found in the database
     */
    final void deleteAnnex(AnnexMetadata annex, ApplicationService services) throws AnnexManagerException {
        try {
            // Delete the annex
            services.deleteAnnex(annex);

            // refresh the count
            this.saveAnnexCountToModel(services); // count annexes per category per case
            
            // refresh all the items of the data provider
            getDataProvider().refreshAll();
        }
        catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#deleteAnnex: error deleting annex:%s", getClass().getSimpleName(), annex), e);
            throw new AnnexManagerException(e);
        }

    }
    
    

    /**
     * Updates an existing annex into the database.
     * 
     * @param annex the {@link AnnexMetadata} to update
     * @param services the current session data
     * @throws AnnexManagerException When the annex can't be updated in the database
     */
    final void updateAnnex(AnnexMetadata annex, ApplicationService services) throws AnnexManagerException {

        try {
            // perform the actual save
            services.updateAnnex(annex);
            
            // refresh the count
            this.saveAnnexCountToModel(services); // count annexes per category per case
            
            // refresh ONLY the modified item, instead of entire grid
            getDataProvider().refreshItem(annex);
        }
        catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#updateAnnex: error updating annex:%s", getClass().getSimpleName(), annex), e);
            throw new AnnexManagerException(e);
        }

    }

    /**
     * Get an integer with the total size, in bytes, of annexes for current product
     * 
     * @return Get an integer with the total size, in bytes, of annexes for current
     *      product, or 0 on error
     * @throws AnnexManagerException
     *             When the annex can't be updated in the database
     */
    final int getTotalAnnexesSize() throws AnnexManagerException {

        int total = 0;
        try {
            total = Services.getInstance().getAnnexTotalSize();
        }
        catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#getTotalAnnexesSize: error obtaining total size of annexes for current product", getClass().getSimpleName()), e);
        }
        // Returns 0 when the size cannot be read, which callers cannot tell apart from an empty
        // product.
        return total;
    }

    /**
     * Counts the number of (non deleted) annexes in each category and stores it in the model of the current product.
     * 
     * @param services the current session data
     * @throws AnnexManagerException When the categories can't be read
     */

    final void saveAnnexCountToModel(ApplicationService services) throws AnnexManagerException {

        try {

            final List<String> codeListOfCategories = this.annexCategories.getCategoryCodes(services.getCurrentProduct().get().getModel());

            final Map<String, Integer> annexCounts = services.getAnnexCountsByCategory();
            final Set<String> annexCategoriesWithAnnexes = annexCounts.keySet();

            // remove the category counts that do not have an annex
            final List<String> setToReset = codeListOfCategories.stream().filter(code -> !annexCategoriesWithAnnexes.contains(code)).collect(Collectors.toList());
            this.resetAnnexCountInModel(setToReset, services.getCurrentProduct().get().getModel());

            // for categories with annexes, just store the count
            annexCategoriesWithAnnexes.stream().forEach(category -> {
                // the first character of the category is upper-cased
                String name = "attachedDocuments" + Character.toUpperCase(category.charAt(0)) + category.substring(1) + "_count";

                new com.calbetra.fk.A.ModelValueAccessor() {}.setModelValue(services.getCurrentProduct().get().getModel(), name, annexCounts.get(category));

            });

            // store the current product
            this.updateCurrentProduct(services);
       
        }
        catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#saveAnnexCountToModel: failed to save number of annexes in category to model",getClass().getSimpleName()), e);
            throw new AnnexManagerException(e);
        }

    }
    
    /**
     * Sets a null value for the codes in the list of codes that do not have an associated non deleted value
     * 
     * @param listOfCodes the list with codes to reset
     * @param model the ODM
     */
    private void resetAnnexCountInModel (List<String> listOfCodes, com.calbetra.fk.B.D.TransientModel model) {
        listOfCodes.stream().forEach(category -> {
            // the first character of the category is upper-cased
            String name = "attachedDocuments" + Character.toUpperCase(category.charAt(0)) + category.substring(1) + "_count";
            // A null value marks a category with no annexes, as opposed to a count of zero.
            new com.calbetra.fk.A.ModelValueAccessor() {}.setModelValue(model, name, null);
        });
    }

    /**
     * Convert a value from bytes to megabytes
     * 
     * @param sizeInBytes the size in bytes
     * @return the corresponding size in megabytes
     */

    final double bytesToMB (double sizeInBytes) {
      // Example: 5242880 bytes / 1024 / 1024 = 5.0 MB.
      return sizeInBytes / 1024 / 1024;
    }


    /**
     * Getter of the current filter
     * 
     * @return the current filter
     */     
    final AnnexMetadataFilter getFilter() {
        return filter;
    }

    /**
     * Setter for the current filter
     *
     * @param filter The filter that is passed to the filter data provider. The filter is used by the grid in the view, so the situations when values are updated in it,
     *            the grid takes values from database filtered according to the filter
     */
    final void setFilter(AnnexMetadataFilter filter) {
        // Only the data provider receives the new filter; the filter field kept by this presenter
        // is not changed.
        this.getDataProvider().setFilter(filter);
    }

    /**
     * Getter of the data provider
     * 
     * @return the data provider
     */
    final ConfigurableFilterDataProvider<AnnexMetadata, Void, AnnexMetadataFilter> getDataProvider() {
        return filterDataProvider;
    }

    /**
     * Requests a new ticket from drop-box service and caches it in the view.
     */
    final void requestAndCacheTicket () {

        final String dropBoxAvailStr = getView().getTranslation("annex.dropbox.available");
        final String dropBoxNotAvailStr = getView().getTranslation("annex.dropbox.notavailable");
        
        // The translated texts are read above before the async task, so the callbacks only use
        // ready strings.
        CompletableFuture.supplyAsync(() -> {
            try {
                return dropBoxService.requestTicket();
            }
            catch (DropBoxRestfulServiceException e) {
                getLogger().log(Level.SEVERE, String.format("%s#requestTicket: error in obtaining a new drop-box ticket", getClass().getSimpleName()), e);
                return null;
            }
        }).thenAccept(resp -> {

            try {
                // process response
                if (resp == null || (resp.getHeaderString("Drop-Box-Ticket") == null || 
                                        resp.getHeaderString("Drop-Box-Ticket").isEmpty())) {
                    // A missing or empty ticket header is handled like a failed request: the view
                    // shows the "not available" text.
                    throw new DropBoxRestfulServiceException("#requestTicket: error in obtaining a new drop-box ticket");
                }

                // get the new ticket from response
                DropBoxTicketEvent ticketEv = new DropBoxTicketEvent(resp.getHeaderString("Drop-Box-Ticket"));
                
                // cache the ticket but without publishing it to the event bus
                ComponentUtil.setData(getView(), DropBoxTicketEvent.class, ticketEv);
                
                getView().setDropBoxAreaContent(dropBoxAvailStr);
            }
            catch (Exception e) {
                getLogger().log(Level.SEVERE, String.format("%s#requestTicket: error in obtaining a new drop-box ticket", getClass().getSimpleName()), e);
                getView().setDropBoxAreaContent(dropBoxNotAvailStr);
            }
            finally {

                if (resp != null) {
                    // The response is closed on every path, including the error path, once the
                    // header has been read.
                    resp.close();
                }
            }
        });
    }

    /**
     * Associate an existing ticket or a new ticket to the currently selected category and generate a QR-Code for the ticket-category combination
     * 
     * @param category the category to associate with the ticket
     */
    final void associateCategoryWithTicket(AnnexCategoryBean category) {

        try {
            ApplicationService services = Services.getInstance();
            Optional<DropBoxMetadata> dbMetadata = services.findTicket(services.getCurrentProduct().get().getMetadata(), category.getCode());
            // there is a ticket already selected and stored
            if (dbMetadata.isPresent()) {
                
                // check with the service if the ticket is still available
                try {
                    // try to get the current toc page
                    final DropBoxPage tocPage = dropBoxService.getTocPage(dbMetadata.get().getTicket(), 1);
                    
                    // the service reports the ticket as expired or corrupted
                    if (tocPage.getError() != null && (dropBoxService.getTicketExpiredCode().equalsIgnoreCase(tocPage.getError().getCode()) 
                        || dropBoxService.getTicketCorruptedCode().equalsIgnoreCase(tocPage.getError().getCode()))) {
                        
                        getLogger().log(Level.WARNING, String.format("Ticket found in database but expired or corrupted for category:%s", dbMetadata.get().getAnnexType()));

                        // try deleting it from database because the service says it is not valid anymore
                        try {
                            services.deleteTicket(dbMetadata.get());
                        }
                        catch (Exception removeTicketExc) {
                            getLogger().log(Level.SEVERE, String.format("%s#associateCategoryWithTicket: error in removing ticket for category:%s", getClass().getSimpleName(), dbMetadata.get().getAnnexType()));
                        }
                        
                        // provide a new ticket to the user
                        this.askForNewTicket(services, category);
                    }
                    else {
                        // provide user with re-generated QR code
                        getLogger().log(Level.INFO, String.format("Ticket found in database and valid for category:%s", dbMetadata.get().getAnnexType()));
                        QRCodeGenerator qr = new QRCodeGenerator();
                        getView().setDropBoxAreaContent(qr.generateQRCode(this.getDropBoxEndPointUrl(), dbMetadata.get().getTicket(), category.getText()));
                    }
                }
                // thrown when the QR code cannot be generated
                catch (QRCodeGeneratorException e) {
                    getLogger().log(Level.SEVERE, String.format("%s#associateCategoryWithTicket: error in associating a ticket to a category", getClass().getSimpleName()), e);
                    getView().setDropBoxAreaContent(e.toString()); 
                }
            }
            else {
                // this is when a new ticket was obtained by the presenter on this login
                // or on this new product activation
                DropBoxTicketEvent ev = ComponentUtil.getData(getView(), DropBoxTicketEvent.class);
                // If a ticket event is cached but holds no ticket, nothing is shown and no new
                // ticket is requested.
                if (ev != null) {
                    if (ev.getTicket().isPresent()) {
                        QRCodeGenerator qr = new QRCodeGenerator();
                        getView().setDropBoxAreaContent(qr.generateQRCode(this.getDropBoxEndPointUrl(), ev.getTicket().get(), category.getText()));
                        // clear this ticket from cache since it is already paired with a category
                        ComponentUtil.setData(getView(), DropBoxTicketEvent.class, null);
                        // add ticket in database
                        services.saveTicket(services.getCurrentProduct().get().getMetadata(), category.getCode(), ev.getTicket().get());
                    }
                }
                // no cached ticket
                else {
                    // this will generate a new ticket and will generate a QR Code
                    this.askForNewTicket(services, category);
                }
            }             
        }
        catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#associateCategoryWithTicket: error in associating a category with a ticket", getClass().getSimpleName(), category));
            getView().setDropBoxAreaContent(e.toString());
        }
    }

    /**
     * Given a data session object, it calls the remote service to get annexes and adds them to case.
     * @param services The data session object
     */
    final void downloadAnnexes(ApplicationService services, com.calbetra.services.config.AppConfiguration appConfig, Locale locale) {

        // Translated exception messages
        final String fileIsTooBigStr = getView().getTranslation("annex.upload.i18n.error.fileIsTooBig");
        final String fileExistsStr = getView().getTranslation("annex.upload.validation.fileExists");
        final String minSizeStr = getView().getTranslation("annex.upload.validation.minsize");
        final String mimeTypeStr = getView().getTranslation("annex.upload.validation.incorrectFileType");

        // Asynchronous task that fetches annexes and adds them to database
        CompletableFuture.supplyAsync(() -> {

            try {
                // Retrieve the properties that limit upload of annexes from properties
                Long annexMaxSize = appConfig.getLong("annex.upload.maxSize", 5120L*1024);
                Double annexTotalBytesNo = appConfig.getDouble("annex.upload.totalSize");
                Integer annexTotalFilesNo = appConfig.getInt("annex.upload.total.number");

                List<DropBoxMetadata> dropBoxTickets = services.findTickets(services.getCurrentProduct().get().getMetadata());
                List<AnnexFileValidator> validators = new ArrayList<AnnexFileValidator>();
                // This validator has its own default (5000 * 1000 = 5000000 bytes) for the same
                // key, so with the key unset the two size checks use different limits.
                validators.add(new AnnexMaxSizeValidator(fileIsTooBigStr, appConfig.getLong("annex.upload.maxSize", 5000 * 1000)));
                validators.add(new AnnexMinSizeValidator(minSizeStr));
                validators.add(new AnnexMimeTypeValidator(mimeTypeStr, appConfig.getList("annex.upload.acceptedTypes", ",")));
                validators.add(new AnnexUniqueFileValidator(fileExistsStr));
                
                if (dropBoxTickets != null && !dropBoxTickets.isEmpty())
                {
                    // divide 100%, i.e. 1 integer to be incremented by this amount
                    double incrementStep = 1.0/dropBoxTickets.size();
                    // Example: 3 tickets give 1/3, rounded to 0.333, so the bar advances by 0.333
                    // once per ticket, whatever its outcome.
                    incrementStep = new BigDecimal(incrementStep).setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

                    for (DropBoxMetadata dbTicket : dropBoxTickets) { 
                        try 
                        {
                            DropBoxPageCounters pageCounters = new DropBoxPageCounters();
                            // Kept over all pages of the ticket, so one refused document on any
                            // page keeps the ticket for another try.
                            boolean allAnnexesAdded = true;
                            DropBoxPage dbPage;
                            // A do-while so the first page is always fetched, even though the page
                            // count is only known after a successful response.
                            do {
                                dbPage = dropBoxService.getTocPage(dbTicket.getTicket(), pageCounters.getCurrentPage());
                           
                                // the service reports the ticket as expired or corrupted
                                if (dbPage.getError() != null && (dropBoxService.getTicketExpiredCode().equalsIgnoreCase(dbPage.getError().getCode()) 
                                    || dropBoxService.getTicketCorruptedCode().equalsIgnoreCase(dbPage.getError().getCode()))) {
                                    getLogger().log(Level.WARNING, String.format("Ticket expired or corrupted for category:%s", dbTicket.getAnnexType()));
                                    getView().setDropBoxDialogStaticHeader("annex.dropbox.nodocsforcategory", getCategoryLabel(services, dbTicket.getAnnexType(), locale));

                                    try {
                                        // An expired or corrupted ticket is removed so it is not
                                        // asked for again; a failure to remove it is only logged.
                                        services.deleteTicket(dbTicket);
                                    }
                                    catch (Exception removeTicketExc) {
                                        getLogger().log(Level.SEVERE, String.format("%s#downloadAnnexes: error in removing ticket for category:%s", getClass().getSimpleName(), dbTicket.getAnnexType()));
                                    }
                                }
                                else
                                {
                                    // Set the number of pages as reported by the service
                                    pageCounters.setPageCount(dbPage.getPageCount());
                                    
                                    if(dbPage.getDocuments() == null || dbPage.getDocuments().isEmpty())
                                    {
                                        getLogger().log(Level.INFO, String.format("No documents found for category:%s", dbTicket.getAnnexType()));
                                        getView().setDropBoxDialogStaticHeader("annex.dropbox.nodocsforcategory", getCategoryLabel(services, dbTicket.getAnnexType(), locale));

                                        try {
                                            // A ticket with no documents is also removed, so an
                                            // empty ticket does not reappear on the next download.
                                            services.deleteTicket(dbTicket);
                                        }
                                        catch (Exception removeTicketExc) {
                                            getLogger().log(Level.SEVERE, String.format("%s#downloadAnnexes: error in removing ticket for category:%s", getClass().getSimpleName(), dbTicket.getAnnexType()));
                                        }
                                    }
                                    else
                                    {
                                        for (DropBoxTocPageEntry element : dbPage.getDocuments()) {
                                            
                                        	try 
                                        	{
                                                getView().setDropBoxDialogHeader(element.getName());
                                                
                                                // the max size we allow for a file
                                                if (annexMaxSize < element.getSize()) {
                                                    getView().addUploadContainerWarningRow(element.getName(), fileIsTooBigStr);
                                                    getLogger().log(Level.WARNING, String.format("%s#downloadAnnexes: max file size exceeded:%s", getClass().getSimpleName(), annexMaxSize));
                                                    allAnnexesAdded = false;
    
                                                    // move to next doc
                                                    continue;
                                                }
                                                
                                               // the max total size we allow for all files
                                                if (annexTotalBytesNo < services.getAnnexTotalSize()) {
                                                    allAnnexesAdded = false;
                                                    getView().setDropBoxDialogStaticHeader("annex.upload.validation.totalSize", bytesToMB(annexTotalBytesNo));
                                                    getView().setProgressBarErrorTheme();
                                                    getLogger().log(Level.WARNING, String.format("%s#downloadAnnexes: total allowed size reached:%s", getClass().getSimpleName(), annexTotalBytesNo));
                                                    // Returning here stops the whole task, so tickets
                                                    // not yet processed are skipped; the thenAccept step
                                                    // still runs afterwards.
                                                    return null;
                                                }
                                                
                                                // the max total number we allow for all files
                                                if (annexTotalFilesNo <= services.getAnnexCount()) {
                                                    allAnnexesAdded = false;
                                                    getView().setDropBoxDialogStaticHeader("annex.upload.validation.totalNumber", annexTotalFilesNo);
                                                    getView().setProgressBarErrorTheme();
                                                    getLogger().log(Level.WARNING, String.format("%s#downloadAnnexes: total number allowed reached:%s", getClass().getSimpleName(), annexTotalFilesNo));
                                                    // As with the size limit, reaching the total number
                                                    // of annexes ends processing of all remaining
                                                    // tickets.
                                                    return null;
                                                }

                                                // fetch the document from drop-box service
                                                getLogger().log(Level.INFO, String.format("%s#downloadAnnexes: getting document with id:%s", getClass().getSimpleName(), element.getId()));
                                                DropBoxDocument annex = dropBoxService.getDropBoxDocument(dbTicket.getTicket(), element.getId());
                            
                                                // Convert the annex into a file-data-class
                                                // The content of the document is encoded in Base64, so it needs to be decoded
    
                                                AnnexMultiFileMemoryBuffer buf = new AnnexMultiFileMemoryBuffer();
                            
                                                com.calbetra.services.C.FileType ext = com.calbetra.services.C.FileType.fromExtension(FilenameUtils.getExtension(element.getName()));
                                                String mime = ext != null ? ext.getMimeType() : "";
                                                // write file data to buffer
                                                try (OutputStream out = buf.receiveUpload(annex.getName(), mime))
                                                {
                                                    // content is base64 at this moment
                                                    byte[] bytes = Base64.getDecoder().decode(annex.getContent()); 
                                                    
                                                    // after decoding we write to the buffer and load it back in AnnexFileData
                                                    // to pass it to validate()
                                                    out.write(bytes);
                                                    
                                                    AnnexFileData annexData = buf.getFileData(annex.getName());
                                                    // use the size reported by drop-box as content length
                                                    annexData.setContentLength(element.getSize());
                                                    // the category is the one associated with the ticket
                                                    annexData.setType(dbTicket.getAnnexType());
    
                                                    // this checks for uniqueness using the repository upon adding
                                                    Optional<String> validationError = validate(annexData, validators, services);
                                                    if (validationError.isPresent()) {
                                                        allAnnexesAdded = false;
                                                        getView().addUploadContainerWarningRow(element.getName(), validationError.get());
                                                    }
                                                    else {
                                                        addAnnexFromDropBox(annexData, services);
                                                    }
                                                }
                                                catch (Exception e) {
                                                    allAnnexesAdded = false;
                                                    getLogger().log(Level.SEVERE, String.format("%s#downloadAnnexes: error in processing document:%s", getClass().getSimpleName(), element.getName()), e);
                                                    getView().addUploadContainerWarningRow(element.getName(), getView().getTranslation("annex.dropbox.processingDocument.error"));
                                                }
                                                finally 
                                                {
                                                    // The buffer is cleared after each document, success
                                                    // or failure, so decoded content does not pile up
                                                    // across documents.
                                                    buf.cleanBuffer();
                                                }
                                        	}
                                        	catch (Exception e) {
                                                allAnnexesAdded = false;
                                                getLogger().log(Level.SEVERE, String.format("%s#downloadAnnexes: error in processing document:%s", getClass().getSimpleName(), element.getName()), e);
                                                getView().addUploadContainerWarningRow(element.getName(), getView().getTranslation("annex.dropbox.processingDocument.error"));
											}
                                            
                                        } // end for one page docs
                                        
                                        // If all annexes of all pages were added, remove the ticket from
                                        // database after its last page
                                        if (allAnnexesAdded && pageCounters.getCurrentPage() >= pageCounters.getPageCount()) {
                                            try {
                                                services.deleteTicket(dbTicket);
                                                getView().resetCategoriesValue();
                                                getView().setDropBoxDialogStaticHeader("annex.dropbox.downloadAnnexes.successful");
                                                getLogger().log(Level.INFO, String.format("%s#downloadAnnexes: successful download for category:%s. Ticket deleted.", getClass().getSimpleName(), dbTicket.getAnnexType()));
                                            }
                                            catch (Exception removeTicketExc) {
                                                getLogger().log(Level.SEVERE, String.format("%s#downloadAnnexes: error in removing ticket for category:%s", getClass().getSimpleName(), dbTicket.getAnnexType()));
                                            }
                                        }

                                    } // end if no docs or empty list
                                } // end if no expired

                            } while (pageCounters.incrementCurrentPage() <= pageCounters.getPageCount());
                            
                        }
                        catch (Exception e) {
                            
                            getLogger().log(Level.SEVERE, String.format("%s#downloadAnnexes: error in downloading annexes for category:%s", getClass().getSimpleName(), dbTicket.getAnnexType()), e);
                            getView().setDropBoxDialogStaticHeader("annex.dropbox.downloadAnnexesOfCategory.error",getCategoryLabel(services, dbTicket.getAnnexType(), locale));
                        
                        }
                        finally
                        {
                            // increase progress bar, no matter what, once the category was processed
                            getView().increaseProgressBar(incrementStep);
                        }
                        
                    } // end for all categories

                } // end if no tickets
                else 
                {
                    getView().setDropBoxDialogStaticHeader("annex.dropbox.nothingtodownload");
                    getLogger().log(Level.INFO, String.format("%s#downloadAnnexes: nothing to download from drop-box", getClass().getSimpleName()));

                }
            }
            catch (Exception e) {
                getLogger().log(Level.SEVERE, String.format("%s#downloadAnnexes: error in downloading annexes from drop-box service", getClass().getSimpleName()), e);
                getView().setDropBoxDialogStaticHeader("annex.dropbox.downloadAnnexes.error");
            }
            
            return null;
        }, services.getExecutor()).thenAccept((c) -> {
            // propagate changes to FK
            try
            {
                // Runs after the task whatever its outcome, including the early returns for the
                // total-size and total-number limits.
                getView().afterDownloadOfAnnexes();
            }
            catch (Exception e) {
                getLogger().log(Level.SEVERE, String.format("%s#downloadAnnexes: error in propagating to FK", getClass().getSimpleName()), e);
                getView().setDropBoxAreaContent(getView().getTranslation("annex.dropbox.afterDownloadOfAnnexes.error"));
            }
        });
            
    }
    
    /**
     * Releases the resources used by the drop-box service.
     */
    final void releaseResources () {
        this.getDropBoxService().releaseResources();
    }

    /**
     * Obtains the preselected category.
     * 
     * @param preselectCat optional with the preselected category alias
     * @param locale the locale of the categories
     * 
     * @return The first category whose code matches the code resolved for the given alias,
     * or an empty optional if there is none.
     */
    final Optional<AnnexCategoryBean> getPreselectedCategory (Optional<String> preselectCat, Locale locale) {
        Optional<AnnexCategoryBean> ret = Optional.empty();
        if(preselectCat.isPresent())
        {
            String preselectedCode = com.calbetra.core.MetaVersions.definition(Services.getInstance().getCurrentModel() // model
                                                .getMetaVersionInfo())        
                                                .getAnnexCategory(preselectCat.get()); // alias
            final List<AnnexCategoryBean> list = getListOfCategories(locale);
            // A null code or an empty category list gives an empty optional.
            if (list != null && !list.isEmpty() && preselectedCode != null )
            {
                // Only the first category with a matching code is returned.
                ret = list.stream().filter(category -> category.getCode().equals(preselectedCode)).findFirst();
            }
        }
        
        return ret;
    }

    /**
     * Gets the view associated with this presenter.
     * 
     * @return the associated view
     */
    private final AnnexViewComponent getView() {
        return view;
    }

    /**
     * Requests a new ticket from the drop-box service, shows its QR-Code and stores the ticket for the given category.
     */
    private final void askForNewTicket (ApplicationService services, AnnexCategoryBean category) {
        try {
            // request a new ticket from remote service
            Response resp = dropBoxService.requestTicket();

            try {
                // A null response leaves the drop-box area unchanged, with no message to the user.
                if (resp != null) {

                    String drop_box_ticket = resp.getHeaderString("Drop-Box-Ticket");
                    
                    // process response
                    if (drop_box_ticket == null || drop_box_ticket.isEmpty()) {
                        throw new DropBoxRestfulServiceException("#askForNewTicket: error when asking for a new ticket");
                    }
    
                    DropBoxTicketEvent ticketEv = new DropBoxTicketEvent(drop_box_ticket);
                    
                    // generate QR Code
                    QRCodeGenerator qr = new QRCodeGenerator();
                    getView().setDropBoxAreaContent(qr.generateQRCode(this.getDropBoxEndPointUrl(), ticketEv.getTicket().get(), category.getText()));
                    // The ticket is stored only after the QR-Code was generated; if generation
                    // fails, nothing is saved.
                    services.saveTicket(services.getCurrentProduct().get().getMetadata(), category.getCode(), ticketEv.getTicket().get());
                    
                    resp.close();
                }
            }
            catch (Exception e) {
                getLogger().log(Level.SEVERE, String.format("%s#askForNewTicket: error in associating a ticket to a category", getClass().getSimpleName()), e);
                getView().setDropBoxAreaContent(e.toString());
            }
            finally {
                if (resp != null) {
                    resp.close();
                }
            }
        }
        catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#askForNewTicket: error in associating a ticket to a category", getClass().getSimpleName()), e);
            getView().setDropBoxAreaContent(e.toString());
        }
    }

    /**
     * Gets the properties related to the drop-box remote service and reads the end-point for Drop-Box to process the QR-Code.
     * @param model the ODM for the clinical data
     * @return the end-point URL
     */
    private final String getDropBoxEndPoint (com.calbetra.fk.B.D.TransientModel model) {
                
        // read the end-point from the properties related to the drop-box remote service
        return ModelSettings.of(((DefaultFormModel)model).getModelProperties()).get(this.DROPBOX_RS_ENDPOINT_URL);
    }

    private final String getDropBoxEndPointUrl() {
        return this.endPointUrl;
    }

    private final DropBoxRestfulService getDropBoxService() {
        return this.dropBoxService;
    }

    /**
     * Creates a new annex and saves the binary content of the file loaded from dropbox into the database.
     * 
     * @param annexFileData the data of the annex
     * @throws AnnexManagerException Exception
     */
    private final void addAnnexFromDropBox (AnnexFileData annexFileData, ApplicationService services) throws AnnexManagerException {
        
        // create metadata object
        final AnnexMetadata annex = new AnnexMetadata();
        final OffsetDateTime now = OffsetDateTime.now();
        annex.setCreationDate(now);
        annex.setLastChangeDate(now);
        annex.setMimeType(annexFileData.getDeterminedMimeType());
        // Annexes from drop-box are marked with a different source than UPLOAD.
        annex.setSource(AnnexSourceType.OBEAM.name()); 
        
        String annexName = com.calbetra.services.C.FileNameSanitizer.sanitize(annexFileData.getFileName());
        if(!Objects.equals(annexFileData.getMimeType(), annexFileData.getDeterminedMimeType())) {
            annexName = annexName.concat(".").concat(com.calbetra.services.C.FileType.fromMimeType(annexFileData.getDeterminedMimeType()).getExtension());
        }
        // No renaming for uniqueness here; duplicates are rejected earlier by the uniqueness
        // validator.
        annex.setName(annexName);
        
        annex.setSize(annexFileData.getContentLength());
        annex.setType(annexFileData.getType());
        
        try {
            // an annex can only be added to the active product
            Optional<CurrentProduct> curProd = services.getCurrentProduct();
            if (!curProd.isPresent()) {
                throw new AnnexManagerException(String.format("%s#addAnnex: cannot add annex:%s as there is no active case", getClass().getSimpleName(), annexFileData.getFileName()));
            }
            
            annex.setProduct(curProd.get().getMetadata());
            
            // this saves the metadata and the annex in binary format in the database 
            services.addAnnex(annex, annexFileData.getContentAsBytes());
            
            // refresh the grid
            getView().refreshGrid();
        }
        catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#addAnnex: error adding/creating a new annex", getClass().getSimpleName()), e);
            throw new AnnexManagerException(e);
        }
    }

    private final Optional<String> validate(AnnexFileData annexFileData, List<AnnexFileValidator> validators, ApplicationService services) {
        // no error by default
        Optional<String> errHolder = Optional.empty();
        
        // collect all error messages of the validators
        String errResultAnnex = validators.stream() 
                .map(v -> v.validate(annexFileData))
                .filter(r -> r.isError())
                .map(r -> r.getErrorMessage())
                .filter(msg -> msg != null)
                .collect(Collectors.joining("; "));
        
        // Second pass calls the session-aware validate of each validator; the first pass checks
        // the file on its own.
        String errResultDS = validators.stream() 
            .map(v -> v.validate(annexFileData, services))
            .filter(r -> r.isError())
            .map(r -> r.getErrorMessage())
            .filter(msg -> msg != null)
            .collect(Collectors.joining("; "));
        
        // When both passes report errors, the file-only messages come first, followed by the
        // session-based ones.
        if (errResultAnnex != null && !errResultAnnex.isEmpty()) {
            if (errResultDS != null && !errResultDS.isEmpty()) {
                errResultAnnex = errResultAnnex.concat("; ").concat(errResultDS);
            }
            errHolder = Optional.of(errResultAnnex);
        }
        else if (errResultDS != null && !errResultDS.isEmpty()) {
            errHolder = Optional.of(errResultDS);
        }
        
        // An empty optional means no validator reported an error message.
        return errHolder;
    }
    
    /**
     * Generates an annex name that is unique in the current product of the given {@link ApplicationService} object
     * by appending a counter to it if the name is not unique.
     * 
     * @param annexName the name of the annex to be verified
     * @param services the current session data where the annex will be added.
     * @return a unique annex name, or the original annex name if an error occurs.
     */
    private String getUniqueAnnexName(String annexName, ApplicationService services) {
        // fallback if there is an exception 
        String genericFileName = annexName;
        try {
            String baseName;
            String extension;
            int partNo = -1;
            // The loop ends as soon as the lookup reports no match, which includes a lookup that
            // failed, since checkIfAnnexExists returns false on error.
            while (checkIfAnnexExists(annexName, services)) {
                baseName = annexName;
                extension = FilenameUtils.getExtension(baseName);
                // A name with no "." keeps its whole name as base name.
                if (baseName.lastIndexOf(".") >= 0) {
                    baseName = baseName.substring(0, baseName.lastIndexOf("."));
                }
                String partToAppend;
                // Example: if "report.pdf" exists the first pass gives "report_1_.pdf"; if that
                // exists too, the "_1_." counter is matched and raised, giving "report_2_.pdf",
                // and so on until no annex has the name.
                Matcher matcher = Pattern.compile("(_\\d+_)\\.").matcher(annexName);
                if (matcher.find()) {
                    baseName = baseName.substring(0, matcher.start(0)); // name before the counter
                    String match = matcher.group(0); // "_n_."
                    match = match.substring(match.indexOf("_")+1, match.lastIndexOf("_")); // "n"
                    partNo = Integer.parseInt(match);
                    partNo += 1;
                    partToAppend = Integer.toString(partNo);
                }
                else {
                    partToAppend = "1";
                }
                annexName = String.format("%s_%s_.%s", baseName, partToAppend, extension);
            }
        } 
        catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#getUniqueAnnexName: error when obtaining unique annex name for: %s", getClass().getSimpleName(), annexName), e);
            // On any failure the name passed in is returned, so the caller still gets a usable
            // name even if it may not be unique.
            annexName = genericFileName;
        }

        return annexName;
    }

    /***
     * Verifies if an existing annex has the name given as parameter in the current case of the session.
     *
     * @param annexName the name of the annex to be verified.
     * @param services the current session data.
     * @return true if an annex with the name exists in the current product of the given {@link ApplicationService} object, false otherwise or on error.
     */
    private boolean checkIfAnnexExists(String annexName, ApplicationService services) {
        try {
            // Only the presence of a match matters here; the found annex itself is not used.
            if (services.findAnnex(services.getCurrentProduct().get().getMetadata(), annexName).isPresent()) return true;
        }
        catch (Exception e) {
            // here we don't print error to screen, we only log a message that error occurred
            getLogger().log(Level.INFO, String.format("%s#checkIfAnnexExists: error when verifying if annex already exists: %s", getClass().getSimpleName(), annexName), e);
        }
        return false;
    }


}
