/*
 * Backs the case manager component: it calls the application service to open, delete, create,
 * update, import, count and look up tax cases, and catches their failures. Those failures become
 * log entries plus translated notifications, or translated error strings returned to the caller.
 * It also builds translated labels for meta versions, product statuses, the version and the case
 * total. In desktop (non-web) mode it runs two background checks on the service executor, one for
 * updates and one for the tax-case storage path, and reports each result as a UI notification.
 * init must run before any method that translates or notifies. A successful previous-year import
 * is stored in a field; saveProduct uses it to seed a new case, and releaseResources clears it.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.fk.B.G.ImportFailedException;
import com.calbetra.fk.B.G.UnreadableImportException;
import com.calbetra.fk.B.G.WrongTaxYearException;
import com.calbetra.lujp.ui.UIPresenter;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.csmngr.csimport.ImportData;
import com.calbetra.lujp.update.UpdateClient;
import com.calbetra.lujp.update.UpdateException;
import com.calbetra.lujp.update.UpdateStatus;
import com.calbetra.lujp.update.jaxb.UpdateDescriptor;
import com.calbetra.services.logging.Loggable;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.Services;
import com.calbetra.build.BuildInfo;
import com.calbetra.services.IncompatibleCaseFileException;
import com.calbetra.services.ApplicationServiceException;
import com.calbetra.services.data.Product;
import com.calbetra.services.data.ProductArtifact;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductMetadataFilter;
import com.calbetra.services.data.ProductStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;

public final class CaseManagerPresenter implements Loggable, UIPresenter {

    /**
     * Translation keys for the previous-year import errors; importPreviousYearProduct passes them
     * to getTranslation, and importWebProduct uses the internal-error key as its fallback.
     */
    private final String PASSWORD_WRONG_ERROR = "import.problem.passwordWrong";
    private final String IMPORT_INTERNAL_ERROR = "import.problem.internalerror";
    private final String IMPORT_WRONG_YEAR = "import.problem.wrongyear";
    /**
     * Set only by init. Until then it is null, and every translation or notification call through
     * getCaseManagerComponent fails.
     */
    private CaseManagerComponent caseManagerComponent;
    /**
     * Holds the last successful previous-year import. A failed import leaves an earlier value in
     * place. saveProduct reads it when creating a case, and releaseResources resets it to null.
     */
    private PreviousYearImportObject objectFromPreviousYearImport;

    /**
     * Must be called before any label, notification or import method, because all of them reach
     * the component through this field.
     */
    final void init(CaseManagerComponent component) {
        this.caseManagerComponent = component;
    }

    /**
     * After this, a new case created by saveProduct starts from an empty model instead of the
     * imported one.
     */
    final void releaseResources() {
        setObjectFromPreviousYearImport(null);
    }

    /**
     * Any failure while opening is logged and shown as an error notification naming the product.
     * Nothing is rethrown, so the void return gives callers no signal of failure.
     */
    final void openProduct(ProductArtifact selectedArtifact) {
        try {
            Services.getInstance().openProduct(selectedArtifact);
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#openProduct: failed to open product:%s", this.getClass().getSimpleName(), selectedArtifact.getProduct().getName()), e);
            UIUtils.showErrorNotification(getCaseManagerComponent().getUI(), "csmngr.grid.action.open.error", selectedArtifact.getProduct().getName());
        }
    }

    /**
     * The cast to Product sits inside the try, so metadata that is not a Product throws a
     * ClassCastException. That exception lands in the same handler and shows the delete error.
     */
    final void deleteProduct(ProductMetadata productMetadataToDelete) {
        try {
            Services.getInstance().deleteProduct((Product) productMetadataToDelete);
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#csmngr-delete: failed to delete product:%s", this.getClass().getSimpleName(), productMetadataToDelete.getName()), e);
            UIUtils.showErrorNotification(getCaseManagerComponent().getUI(), "csmngr.editor.delete.error", productMetadataToDelete.getName());
        }
    }

    /**
     * The id is placed into the key unchanged; an id X gives the key "csmngr.metaVersion.X".
     */
    final String getMetaVersionLabel(String metaVersion) {
        return getCaseManagerComponent().getTranslation(String.format("csmngr.metaVersion.%s", metaVersion));
    }

    /**
     * The build's tax period and the year after it become the two arguments of the translation for
     * key.
     */
    final String getFollowingTaxPeriodTranslationText(String key) {
        String currentYear = BuildInfo.getProperty("tax.period");
        // BuildInfo.getProperty("tax.period") must be a numeric year, or Integer.valueOf throws. For example, "2023" gives the
        // arguments "2023" and "2024".
        Integer nextYear = Integer.valueOf(currentYear) + 1;

        return getCaseManagerComponent().getTranslation(key, currentYear, nextYear.toString());
    }

    /**
     * Beans follow the order of MetaVersions.getIds. If an exception occurs part-way, the beans
     * collected so far are returned. The result may be empty but is never null.
     */
    final List<MetaVersionBean> getListOfMetaVersions() {
        List<MetaVersionBean> list = new ArrayList<>();
        try {
            List<String> metaVersionStrings = com.calbetra.core.MetaVersions.getIds();
            for (String metaVersion : metaVersionStrings) {
                list.add(new MetaVersionBean(metaVersion, getMetaVersionLabel(metaVersion)));
            }
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#getListOfMetaVersions: failed to get meta versions", this.getClass().getSimpleName()), e);
        }
        return list;
    }

    /**
     * With a timestamp, the status key gets the ".datetime." variant and receives the date and
     * time in MEDIUM style for the component's locale. Without one, it falls back to the plain
     * status label.
     */
    final String getProductStatusWithDateLabel(String productStatus, LocalDateTime dateTime) {
        if (dateTime != null) {
            return getCaseManagerComponent().getTranslation(String.format("csmngr.status.datetime.%s", productStatus), dateTime.format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.MEDIUM).withLocale(getCaseManagerComponent().getLocale())));
        } else {
            return getProductStatusLabel(productStatus);
        }
    }

    /**
     * Keys take the form "csmngr.status.<status>"; getListOfProductStatus passes enum constant
     * names here.
     */
    final String getProductStatusLabel(String productStatus) {
        return getCaseManagerComponent().getTranslation(String.format("csmngr.status.%s", productStatus));
    }

    final String getCurrentVersionString() {
        // Fills the version translation with the build version string.
        return getCaseManagerComponent().getTranslation("csmngr.grid.version", com.calbetra.build.BuildInfo.getVersion());
    }

    /**
     * One bean per ProductStatus constant, in declaration order, with the constant name used both
     * as the value and inside the label key.
     */
    final List<StatusBean> getListOfProductStatus() {
        List<StatusBean> list = new ArrayList<>();
        try {
            for (ProductStatus status : ProductStatus.values()) {
                list.add(new StatusBean(status.name(), getProductStatusLabel(status.name())));
            }
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#getListOfProductStatus: failed to get product Status", this.getClass().getSimpleName()), e);
        }
        return list;
    }

    /**
     * Runs only in desktop mode, and only while the new-version flag is still false.
     * setNewVersionNotified(true) is set only when an update is found, so a failed check or a "no
     * update" result lets the next call check again. Fetching the descriptor runs on the service
     * executor, and evaluation happens in the thenAccept stage.
     */
    final void checkForUpdate() {
        ApplicationService globalServices = Services.getInstance();
        UpdateClient updateService = getUpdateService(globalServices, BuildInfo.getProperty("tax.period"));
        if (!globalServices.getAppConfiguration().isWebMode() && !globalServices.isNewVersionNotified()) {
            CompletableFuture<UpdateDescriptor> updateDescriptor = CompletableFuture
                    .supplyAsync(() -> {
                        try {
                            // An UpdateException here is logged and turned into a null descriptor.
                            // The next stage detects that null, so this failure does not complete
                            // the future exceptionally.
                            return updateService.getUpdateDescriptor();
                        } catch (UpdateException e) {
                            getLogger().log(Level.SEVERE, String.format("%s#checkForUpdate: error in checking for update", this.getClass().getSimpleName()), e);
                        }
                        return null;
                    }, globalServices.getExecutor());
            // This attaches a separate stage whose result is discarded. If the supplier itself
            // completes exceptionally, this stage only logs, and the thenAccept stage below is
            // skipped, so the user sees no warning and setNewVersionNotified is not called.
            updateDescriptor.exceptionally((t) -> {
                getLogger().log(Level.SEVERE, String.format("%s#checkForUpdate: failed to check for update", this.getClass().getSimpleName()), t);
                return null;
            });
            // This stage runs only when the supplier completes normally. It then compares the
            // build version against the descriptor and notifies the user.
            updateDescriptor.thenAccept((descriptor) -> {
                try {
                    // Throwing here sends the null-descriptor case into the catch below, so the
                    // user gets the warning notification and not a silent skip.
                    if (descriptor == null) {
                        throw new UpdateException("#checkForUpdate: error in checking for update");
                    }
                    UpdateStatus updateStatus = updateService.checkForUpdate(com.calbetra.build.BuildInfo.getVersion(), descriptor);
                    // A null status is treated like "no update available".
                    if (updateStatus != null && updateStatus.isUpdateAvailable()) {
                        getLogger().log(Level.INFO, String.format("%s#checkForUpdate: current app version:%s -> new app version:%s", this.getClass().getSimpleName(), updateStatus.getCurrentVersion(), updateStatus.getNewVersion()));
                        globalServices.setNewVersionNotified(true);
                        UIUtils.showNewAppVersionNotification(getCaseManagerComponent().getUI());
                    } else {
                        getLogger().log(Level.INFO, String.format("%s#checkForUpdate: no new version available", this.getClass().getSimpleName()));
                    }
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, String.format("%s#checkForUpdate: error in checking for update", this.getClass().getSimpleName()), e);
                    // Any failure in this stage, including the one thrown for a null descriptor,
                    // ends in a warning notification; the notified flag stays false.
                    UIUtils.showWarningNotification(getCaseManagerComponent().getUI(), "csmngr.view.checkforupdate.error");
                } finally {
                    // The client is closed after each outcome of this stage: update found, no
                    // update, or error.
                    updateService.close();
                }
            });
        }
    }

    /**
     * Runs in desktop mode only. It tests on the service executor whether the current user's
     * product storage location exists. A missing location shows the app-header notification, and a
     * present one closes that notification.
     */
    final void checkForTaxCasesPath() {
        ApplicationService globalServices = Services.getInstance();
        if (!globalServices.getAppConfiguration().isWebMode()) {
            CompletableFuture<Boolean> gettingPathValidity = CompletableFuture
                    .supplyAsync(() -> {
                        try {
                            // With no value in getCurrentUser() there is no storage location to test, so the
                            // path counts as valid and any header notification is closed.
                            boolean valid = true;
                            if (globalServices.getCurrentUser().isPresent()) {
                                // A null location, or a string that Paths.get rejects, throws
                                // inside this try. The catch below then returns false, which shows
                                // the header notification.
                                valid = Files.exists(Paths.get(globalServices.getCurrentUser().get().getUser().getUserPreferences().getProductStorageLocation()));
                            }
                            return valid;
                        } catch (Exception e) {
                            getLogger().log(Level.SEVERE, String.format("%s#checkForTaxCasesPath: failed to find a valid tax cases path", this.getClass().getSimpleName()), e);
                        }
                        return false;
                    }, globalServices.getExecutor());
            // Its value is discarded; it only logs when the supplier completes exceptionally, in
            // which case the thenAccept stage below does not run.
            gettingPathValidity.exceptionally((t) -> {
                getLogger().log(Level.SEVERE, String.format("%s#checkForTaxCasesPath: failed to check for a valid tax cases path", this.getClass().getSimpleName()), t);
                return false;
            });
            // isValid is true or false here, because both paths of the supplier return a boolean.
            gettingPathValidity.thenAccept((isValid) -> {
                try {
                    if (!isValid) {
                        UIUtils.showAppHeaderNotification(getCaseManagerComponent().getUI(), "csmngr.view.checkfortaxcasepath.error");
                    } else {
                        UIUtils.closeAppHeaderNotification(getCaseManagerComponent().getUI());
                        getLogger().log(Level.INFO, String.format("%s#checkForTaxCasesPath: found valid tax cases path", this.getClass().getSimpleName()));
                    }
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, String.format("%s#checkForTaxCasesPath: error in notifying the result of checking for a valid tax cases path", this.getClass().getSimpleName()), e);
                }
            });
        }
    }

    /**
     * Reads the whole file at path/prevYearFileName into memory. A read failure yields the
     * internal-error message and skips the import. On success, the byte overload supplies the
     * result; an empty Optional means the import succeeded and objectFromPreviousYearImport now
     * holds it.
     */
    final Optional<String> importPreviousYearProduct(String metaVersion, String path, String prevYearFileName) {
        Optional<String> errorMessage = Optional.empty();
        byte[] prevYearDataBinary = null;
        try {
            prevYearDataBinary = Files.readAllBytes(FileSystems.getDefault().getPath(path, prevYearFileName));
        } catch (Exception e) {
            errorMessage = Optional.of(getCaseManagerComponent().getTranslation(IMPORT_INTERNAL_ERROR));
            getLogger().log(Level.SEVERE, String.format("%s#importPreviousYearProduct: cannot obtain case data from path:%s", this.getClass().getSimpleName(), path), e);
        }
        if (prevYearDataBinary != null) {
            errorMessage = importPreviousYearProduct(metaVersion, prevYearDataBinary, prevYearFileName);
        }
        return errorMessage;
    }

    /**
     * Pipeline: the service prepares the raw bytes, a fresh model is created for metaVersion, the
     * bytes are wrapped in a stream (decrypted if required), and the LOCAL_PREVIOUS_YEAR importer
     * fills the model. Only after all of that succeeds is the result stored. Any failure returns a
     * translated message and keeps any earlier stored import.
     */
    final Optional<String> importPreviousYearProduct(String metaVersion, byte[] prevYearDataBinary, String prevYearFileName) {
        Optional<String> errorMessage = Optional.empty();
        ApplicationService globalServices = Services.getInstance();
        // This call sits outside the try, so its exceptions are not turned into an error message
        // and reach the caller.
        byte[] prepreparedPrevYearData = globalServices.preparePreviousYearData(prevYearDataBinary);
        InputStream dataStream = null;
        try {
            com.calbetra.fk.B.D.FormModel prevYearModel = Services.getInstance().createModel(metaVersion);
            // GeneralSecurityException from decryption is not caught specifically, so the generic
            // catch below reports it as an internal error.
            dataStream = getImportStream(prepreparedPrevYearData, prevYearModel);
            prevYearModel.getModelTools().getImporterFactory().getImporter(com.calbetra.fk.impl.G.ImportSource.LOCAL_PREVIOUS_YEAR).importData(prevYearModel, dataStream, null, null);
            ((com.calbetra.fk.impl.D.AbstractFormModel) prevYearModel).setVisitedDialogs(new ArrayList<>());
            // The file name and meta version are stored alongside the model, so later steps can
            // tell which file and version the model came from.
            setObjectFromPreviousYearImport(new PreviousYearImportObject(prevYearFileName, prevYearModel, metaVersion));
        } catch (UnreadableImportException e) {
            // The same exception type covers both a wrong password and other failures; only isWrongPassword()
            // tells them apart.
            if (e.isWrongPassword()) {
                errorMessage = Optional.of(getCaseManagerComponent().getTranslation(PASSWORD_WRONG_ERROR));
            } else {
                errorMessage = Optional.of(getCaseManagerComponent().getTranslation(IMPORT_INTERNAL_ERROR));
            }
            getLogger().log(Level.SEVERE, String.format("%s#importPreviousYearProduct: failed to import data", this.getClass().getSimpleName()), e);
        } catch (ImportFailedException e) {
            // Import failures other than the password case share the internal-error text; only the
            // wrong-year case gets its own message.
            errorMessage = Optional.of(getCaseManagerComponent().getTranslation(IMPORT_INTERNAL_ERROR));
            getLogger().log(Level.SEVERE, String.format("%s#importPreviousYearProduct: failed to import data", this.getClass().getSimpleName()), e);
        } catch (WrongTaxYearException e) {
            // e.getTaxYear() is passed as the argument of the wrong-year message.
            errorMessage = Optional.of(getCaseManagerComponent().getTranslation(IMPORT_WRONG_YEAR, e.getTaxYear()));
            getLogger().log(Level.SEVERE, String.format("%s#importPreviousYearProduct: failed to import data", this.getClass().getSimpleName()), e);
        } catch (IOException e) {
            errorMessage = Optional.of(getCaseManagerComponent().getTranslation(IMPORT_INTERNAL_ERROR));
            getLogger().log(Level.SEVERE, String.format("%s#importPreviousYearProduct: failed to import data", this.getClass().getSimpleName()), e);
        } catch (Exception e) {
            errorMessage = Optional.of(getCaseManagerComponent().getTranslation(IMPORT_INTERNAL_ERROR));
            getLogger().log(Level.SEVERE, String.format("%s#importPreviousYearProduct: failed to import data", this.getClass().getSimpleName()), e);
        } finally {
            // The stream is closed whether the import succeeded or failed. A close failure is only
            // logged and does not change the returned message.
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e) {
                    getLogger().log(Level.SEVERE, String.format("%s#importPreviousYearProduct: failed to import data", this.getClass().getSimpleName()), e);
                }
            }
        }
        return errorMessage;
    }

    /**
     * Only the exception message is returned; an unexpected exception without a message gives the
     * internal error message.
     */
    final Optional<String> importWebProduct(String productName, ImportData importData) {
        Optional<String> errorMessage = Optional.empty();
        try {
            ApplicationService globalServices = Services.getInstance();
            // The Optional returned by importProduct is not used here. Success is signalled only
            // by this method returning an empty Optional.
            globalServices.importProduct(productName, importData.getPath().toString(), importData.getLocation());
        } catch (IncompatibleCaseFileException e) {
            errorMessage = Optional.ofNullable(e.getMessage());
            getLogger().log(Level.SEVERE, String.format("%s#importProduct: failed to import product archive", this.getClass().getSimpleName()), e);
        } catch (ApplicationServiceException e) {
            errorMessage = Optional.ofNullable(e.getMessage());
            getLogger().log(Level.SEVERE, String.format("%s#importProduct: failed to import product archive", this.getClass().getSimpleName()), e);
        } catch (Exception e) {
            // An exception without a message still fails the import.
            errorMessage = Optional.of(e.getMessage() != null ? e.getMessage() : getCaseManagerComponent().getTranslation(IMPORT_INTERNAL_ERROR));
            getLogger().log(Level.SEVERE, String.format("%s#importProduct: failed to import product archive", this.getClass().getSimpleName()), e);
        }
        return errorMessage;
    }

    /**
     * Imports an archive with a null name and location, then refreshes the overview and opens the
     * imported case. An empty result from importProduct ends silently, with no notification. An
     * incompatible archive gets the invalid-version message; every other failure gets the generic
     * message with the path.
     */
    final void importWebtopProduct(String path) {
        try {
            ApplicationService globalServices = Services.getInstance();
            Optional<ProductMetadata> productToOpenOptional = globalServices.importProduct(null, path, null);
            if (productToOpenOptional.isPresent()) {
                // The refresh event is posted before opening, so the overview lists the new case.
                // openProduct catches and reports its own failures.
                globalServices.getListenerRegistry().post(new CaseManagerRefreshEvent());
                // The binary artifact of the imported metadata is what openProduct hands to the
                // service.
                this.openProduct(productToOpenOptional.get().getProductBinArtifact());
            }
        } catch (IncompatibleCaseFileException e) {
            UIUtils.showErrorNotification(getCaseManagerComponent().getUI(), "csmngr.import.webtop.product.error.invalidversion");
            getLogger().log(Level.SEVERE, String.format("%s#importWebtopProduct: failed to import webtop product archive", this.getClass().getSimpleName()), e);
        } catch (ApplicationServiceException e) {
            UIUtils.showErrorNotification(getCaseManagerComponent().getUI(), "csmngr.import.webtop.product.error.generic", path);
            getLogger().log(Level.SEVERE, String.format("%s#importWebtopProduct: failed to import webtop product archive", this.getClass().getSimpleName()), e);
        } catch (Exception e) {
            UIUtils.showErrorNotification(getCaseManagerComponent().getUI(), "csmngr.import.webtop.product.error.generic", path);
            getLogger().log(Level.SEVERE, String.format("%s#importWebtopProduct: failed to import webtop product archive", this.getClass().getSimpleName()), e);
        }
    }

    /**
     * Appends the extension configured for the current year, then passes the result through FileNameSanitizer.sanitize.
     * isProductUnique and new saves rely on the same name.
     */
    final String getProductEndName(String productShortName) {
        // The extension is read from the configuration key "taxcase.filename.extension.<tax
        // period>". With a short name "Smith" and a configured extension E, the sanitizer receives
        // "Smith" followed by E. productShortName must not be null, because concat is called on
        // it.
        return com.calbetra.services.C.FileNameSanitizer.sanitize(productShortName.concat(Services.getInstance().getAppConfiguration().getString("taxcase.filename.extension." + BuildInfo.getProperty("tax.period"))));
    }

    final String getTotalNumberOfProducts() {
        // The filter limits the count to the build's tax period.
        ProductMetadataFilter filter = new ProductMetadataFilter(BuildInfo.getProperty("tax.period"));
        // Offset 0 and limit Integer.MAX_VALUE count every matching product, with no page limit.
        int numberOfProducts = Services.getInstance().countProducts(0, Integer.MAX_VALUE, filter);
        return getCaseManagerComponent().getTranslation("csmngr.grid.total", numberOfProducts);
    }

    /**
     * Looks the case up by its full end name, so the test matches the name saveProduct will store
     * for a new case. If the lookup throws, the error is logged and true is returned, so the name
     * is then treated as unique.
     */
    final boolean isProductUnique(String productShortName, String year) {
        boolean isUnique = true;
        ApplicationService globalServices = Services.getInstance();
        try {
            String productEndName = getProductEndName(productShortName);
            Optional<?> productOptional = globalServices.findProduct(productEndName, year);
            if (productOptional.isPresent()) {
                isUnique = false;
            }
        } catch (Exception e) {
            getLogger().log(Level.SEVERE, String.format("%s#isProductUnique: failed to check if product is unique:%s", this.getClass().getSimpleName(), productShortName), e);
        }
        return isUnique;
    }

    final UpdateClient getUpdateService(ApplicationService globalServices, String currentYear) {
        // The update URI is read per tax year from the key "external.update.check.uri.<year>".
        // Each call creates a new client, and checkForUpdate closes that client.
        String updateCheckUri = globalServices.getAppConfiguration().getString("external.update.check.uri." + currentYear);
        return new UpdateClient(updateCheckUri);
    }

    public final PreviousYearImportObject getObjectFromPreviousYearImport() {
        return objectFromPreviousYearImport;
    }

    /**
     * Written by importPreviousYearProduct on success and by releaseResources with null.
     */
    public final void setObjectFromPreviousYearImport(PreviousYearImportObject objectFromPreviousYearImport) {
        this.objectFromPreviousYearImport = objectFromPreviousYearImport;
    }

    /**
     * A non-null id means the case already exists, so only its metadata is updated. A null id
     * creates a new case: the name is extended by getProductEndName, and the content comes from
     * the stored previous-year model if there is one, otherwise from a fresh model. Every failure
     * is logged and shown as an error notification, and nothing is rethrown.
     */
    final void saveProduct(ProductMetadata newProductMetadataToSave) {

        if (newProductMetadataToSave.getId() != null) {
            try {
                Services.getInstance().updateProduct(newProductMetadataToSave);
            } catch (Exception e) {
                getLogger().log(Level.SEVERE, String.format("%s#csmngr-save-from-edit: error updating product metadata:%s", this.getClass().getSimpleName(), newProductMetadataToSave.getName()), e);
                UIUtils.showErrorNotification(getCaseManagerComponent().getUI(), "csmngr.editor.update.error", newProductMetadataToSave.getName());
            }
        } else {
            // The name on the caller's object is replaced before creation and stays replaced even
            // if creation fails. Later error notifications therefore show the full name.
            newProductMetadataToSave.setName(getProductEndName(newProductMetadataToSave.getName()));
            // The stored import is not cleared after saving. It keeps seeding new cases until
            // releaseResources or another import replaces it.
            if (getObjectFromPreviousYearImport() != null) {
                // 32 KB is only the initial buffer capacity; the stream grows as the model is
                // written.
                try (final ByteArrayOutputStream output = new ByteArrayOutputStream(32 * 1024)) {//32KB
                    com.calbetra.fk.B.D.FormModel prevYearModel = getObjectFromPreviousYearImport().getModelFromImport();
                    updateMetadataWithValuesFromFK(newProductMetadataToSave, prevYearModel);
                    prevYearModel.write(output);
                    // The service receives the metadata together with the serialized model bytes
                    // as the new case's content.
                    Services.getInstance().createProduct(newProductMetadataToSave, output.toByteArray());
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, String.format("%s#csmngr-save-from-new: error creating/saving a new product", this.getClass().getSimpleName()), e);
                    UIUtils.showErrorNotification(getCaseManagerComponent().getUI(), "csmngr.editor.save.error", newProductMetadataToSave.getName());
                }
            } else {
                try (final ByteArrayOutputStream output = new ByteArrayOutputStream(32 * 1024)) {//32KB
                    // A null meta version falls back to createModel(); otherwise a model for that version is
                    // loaded.
                    com.calbetra.fk.B.D.FormModel fkModel = newProductMetadataToSave.getMetaVersion() == null ? Services.getInstance().createModel() : Services.getInstance().createModel(newProductMetadataToSave.getMetaVersion());
                    fkModel.write(output);
                    updateMetadataWithValuesFromFK(newProductMetadataToSave, fkModel);
                    Services.getInstance().createProduct(newProductMetadataToSave, output.toByteArray());
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, String.format("%s#csmngr-save: error creating/saving a new product", this.getClass().getSimpleName()), e);
                    UIUtils.showErrorNotification(getCaseManagerComponent().getUI(), "csmngr.editor.save.error", newProductMetadataToSave.getName());
                }
            }
        }
    }

    /**
     * The model is cast to AbstractFormModel to reach the LOCAL_PREVIOUS_YEAR import definition,
     * whose encryption flag decides which stream is returned. The caller closes the returned
     * stream in its finally block.
     */
    private InputStream getImportStream(byte[] prepreparedPrevYearData, com.calbetra.fk.B.D.FormModel prevYearModel) throws GeneralSecurityException {
        InputStream dataStream;
        // encrypted previous-year files are decrypted while being read
        if (((com.calbetra.fk.impl.D.AbstractFormModel) prevYearModel).getImportDefinitions().getImportDefinition(com.calbetra.fk.impl.G.ImportSource.LOCAL_PREVIOUS_YEAR.getDefinitionName()).isImportFileEncrypted()) {
            com.calbetra.P.ImportFileCipher importDecryptor = new com.calbetra.P.ImportFileCipher();
            dataStream = importDecryptor.decrypt(new ByteArrayInputStream(prepreparedPrevYearData));
        } else {
            dataStream = new ByteArrayInputStream(prepreparedPrevYearData);
        }
        return dataStream;
    }

    /**
     * Returns null until init has run.
     */
    private final CaseManagerComponent getCaseManagerComponent() {
        return caseManagerComponent;
    }

}
