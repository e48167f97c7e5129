package com.calbetra.services;

import com.calbetra.fk.B.D.FormModel;
import com.calbetra.fk.B.D.TransientModel;
import com.calbetra.services.config.AppConfiguration;
import com.calbetra.services.data.AnnexContent;
import com.calbetra.services.data.AnnexMetadata;
import com.calbetra.services.data.AnnexMetadataFilter;
import com.calbetra.services.data.ArtifactContent;
import com.calbetra.services.data.CurrentProduct;
import com.calbetra.services.data.CurrentUser;
import com.calbetra.services.data.DropBoxMetadata;
import com.calbetra.services.data.Product;
import com.calbetra.services.data.ProductArtifact;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductMetadataFilter;
import com.calbetra.services.data.ProductPdfArtifactMetadata;
import com.calbetra.services.data.ReceiptArtifactMetadata;
import com.calbetra.services.data.User;
import com.calbetra.services.data.UserMetadata;
import com.google.common.eventbus.EventBus;
import com.vaadin.flow.data.provider.QuerySortOrder;

import java.io.Serializable;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The services of one UI: the logged-in user, the stored cases ("products") with their artifacts,
 * annexes and drop-box tickets, the case that is open, the UI's event bus and navigation history.
 */
public interface ApplicationService extends Serializable {

	// ---- user
	Optional<CurrentUser> getCurrentUser();

	/**
	 * Empty, not null, when no user has this name.
	 */
	Optional<User> findUser(String userName);

	void addUser(User user, boolean authenticate);

	void authenticate(UserMetadata user);

	void updateUser(User user);

	// ---- UI context
	EventBus getListenerRegistry();

	Navigation getNavigation();

	AppConfiguration getAppConfiguration();

	ExecutorService getExecutor();

	String getWindowName();

	/** Stores the browser window (tab) name. */
	void setWindowName(String windowName);

	/** Stores the browser's time zone offset in seconds. */
	void setTimeZoneOffset(int timeZoneOffsetSeconds);

	/** The browser's time zone offset. */
	ZoneOffset getTimeZoneOffset();

	/** Whether the new-version notification was already shown. */
	boolean isNewVersionNotified();

	/**
	 * Pairs with isNewVersionNotified, so the notification can be shown once in this UI.
	 */
	void setNewVersionNotified(boolean newVersionNotified);

	// ---- products
	Stream<ProductMetadata> getProducts(int offset, int limit, ProductMetadataFilter filter, List<QuerySortOrder> sortOrders);

	/**
	 * Takes the same offset, limit and filter as getProducts, so a lazy Vaadin data provider can
	 * pass one query to both its fetch and count callbacks.
	 */
	int countProducts(int offset, int limit, ProductMetadataFilter filter);

	/** Creates a product with its serialized model. */
	void createProduct(ProductMetadata metadata, byte[] model) throws ApplicationServiceException;

	/** Updates the metadata of a stored product. */
	void updateProduct(ProductMetadata metadata) throws ApplicationServiceException;

	/** Deletes a product with all that belongs to it. */
	void deleteProduct(Product product) throws ApplicationServiceException;

	/**
	 * Checked exception: every caller has to handle a read that fails.
	 */
	ArtifactContent readArtifactContent(ProductArtifact artifact) throws ApplicationServiceException;

	/** Opens a product: its model becomes the current product. */
	void openProduct(ProductArtifact binArtifact) throws ApplicationServiceException;

	/** Finds a product by name and location. */
	Optional<ProductMetadata> findProduct(String name, String location);

	/** Imports a case file as a new product. */
	Optional<ProductMetadata> importProduct(String name, String archivePath, String location) throws IncompatibleCaseFileException, ApplicationServiceException;

	/** Prepares the bytes of a previous-year file before it is imported. */
	byte[] preparePreviousYearData(byte[] content);

	/** A new model of the given meta version. */
	FormModel createModel(String metaVersion);

	/** A new model of the current meta version. */
	FormModel createModel();

	/** The previous year's products of this session. */
	List<ProductMetadata> getPreviousYearProducts();

	// ---- current product
	Optional<CurrentProduct> getCurrentProduct();

	TransientModel getCurrentModel();

	/** Saves the current product. */
	void saveCurrentProduct() throws ApplicationServiceException;

	/** Whether the current product has unsaved changes. */
	boolean isCurrentProductDirty();

	/**
	 * Metadata and bytes arrive apart; both belong to the current product, as do the receipts
	 * below.
	 */
	void addProductPdf(ProductPdfArtifactMetadata metadata, byte[] pdf) throws ApplicationServiceException;

	void addReceipt(ReceiptArtifactMetadata metadata, byte[] receipt) throws ApplicationServiceException;

	/** The last receipt of the current product. */
	Optional<Pair<ReceiptArtifactMetadata, ArtifactContent>> getLastReceipt();

	// ---- annexes of the current product
	Stream<AnnexMetadata> getAnnexes(int offset, int limit, AnnexMetadataFilter filter, List<QuerySortOrder> sortOrders);

	/**
	 * Same arguments as getAnnexes, for the count callback of a lazy data provider.
	 */
	int countAnnexes(int offset, int limit, AnnexMetadataFilter filter);

	void addAnnex(AnnexMetadata metadata, byte[] content) throws ApplicationServiceException;

	void deleteAnnex(AnnexMetadata metadata) throws ApplicationServiceException;

	void updateAnnex(AnnexMetadata metadata) throws ApplicationServiceException;

	AnnexContent readAnnexContent(AnnexMetadata metadata) throws ApplicationServiceException;

	/**
	 * Unlike the methods above, names the product explicitly instead of using the current one.
	 */
	Optional<AnnexMetadata> findAnnex(ProductMetadata product, String name);

	/**
	 * An int, so a total beyond Integer.MAX_VALUE cannot be returned.
	 */
	int getAnnexTotalSize();

	int getAnnexCount();

	Map<String, Integer> getAnnexCountsByCategory();

	/**
	 * All contents at once in a list, not paged like getAnnexes.
	 */
	List<AnnexContent> getAnnexContents();

	// ---- drop-box tickets
	Optional<DropBoxMetadata> findTicket(ProductMetadata product, String categoryCode);

	/**
	 * Takes a Product, whereas findTicket and saveTicket take ProductMetadata.
	 */
	List<DropBoxMetadata> findTickets(Product product);

	/**
	 * findTicket returns at most one ticket for a product and category code, so that pair is what
	 * a ticket is looked up by.
	 */
	void saveTicket(ProductMetadata product, String categoryCode, String ticket);

	void deleteTicket(DropBoxMetadata ticket);
}
