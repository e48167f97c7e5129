package com.calbetra.services;

import com.calbetra.fk.B.D.A;
import com.calbetra.fk.B.D.C;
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

	Optional<User> findUser(String userName);

	void addUser(User user, boolean authenticate);

	void authenticate(UserMetadata user);

	void updateUser(User user);

	// ---- UI context
	EventBus getListenerRegistry();

	Navigation getNavigation();

	AppConfiguration k();

	ExecutorService q();

	String getWindowName();

	/** Stores the browser window (tab) name. */
	void D(String windowName);

	/** Stores the browser's time zone offset in seconds. */
	void B(int timeZoneOffsetSeconds);

	/** The browser's time zone offset. */
	ZoneOffset s();

	/** Whether the new-version notification was already shown. */
	boolean l();

	void A(boolean newVersionNotified);

	// ---- products
	Stream<ProductMetadata> getProducts(int offset, int limit, ProductMetadataFilter filter, List<QuerySortOrder> sortOrders);

	int A(int offset, int limit, ProductMetadataFilter filter);

	/** Creates a product with its serialized model. */
	void A(ProductMetadata metadata, byte[] model) throws Q;

	/** Updates the metadata of a stored product. */
	void A(ProductMetadata metadata) throws Q;

	/** Deletes a product with all that belongs to it. */
	void A(Product product) throws Q;

	ArtifactContent A(ProductArtifact artifact) throws Q;

	/** Opens a product: its model becomes the current product. */
	void B(ProductArtifact binArtifact) throws Q;

	/** Finds a product by name and location. */
	Optional<ProductMetadata> B(String name, String location);

	/** Imports a case file as a new product. */
	Optional<ProductMetadata> B(String name, String archivePath, String location) throws J, Q;

	/** Prepares the bytes of a previous-year file before it is imported. */
	byte[] A(byte[] content);

	/** A new model of the given meta version. */
	A H(String metaVersion);

	/** A new model of the current meta version. */
	A u();

	/** The previous year's products of this session. */
	List<ProductMetadata> ª();

	// ---- current product
	Optional<CurrentProduct> w();

	C n();

	/** Saves the current product. */
	void v() throws Q;

	/** Whether the current product has unsaved changes. */
	boolean µ();

	void A(ProductPdfArtifactMetadata metadata, byte[] pdf) throws Q;

	void A(ReceiptArtifactMetadata metadata, byte[] receipt) throws Q;

	/** The last receipt of the current product. */
	Optional<Pair<ReceiptArtifactMetadata, ArtifactContent>> t();

	// ---- annexes of the current product
	Stream<AnnexMetadata> A(int offset, int limit, AnnexMetadataFilter filter, List<QuerySortOrder> sortOrders);

	int A(int offset, int limit, AnnexMetadataFilter filter);

	void A(AnnexMetadata metadata, byte[] content) throws Q;

	void A(AnnexMetadata metadata) throws Q;

	void B(AnnexMetadata metadata) throws Q;

	AnnexContent C(AnnexMetadata metadata) throws Q;

	Optional<AnnexMetadata> A(ProductMetadata product, String name);

	int º();

	int __();

	Map<String, Integer> a();

	List<AnnexContent> i();

	// ---- drop-box tickets
	Optional<DropBoxMetadata> B(ProductMetadata product, String categoryCode);

	List<DropBoxMetadata> B(Product product);

	void A(ProductMetadata product, String categoryCode, String ticket);

	void A(DropBoxMetadata ticket);
}
