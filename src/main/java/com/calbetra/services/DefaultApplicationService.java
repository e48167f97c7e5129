package com.calbetra.services;

import com.calbetra.build.BuildInfo;
import com.calbetra.fk.B.D.FormModel;
import com.calbetra.fk.B.D.TransientModel;
import com.calbetra.persistence.FilePersistenceProvider;
import com.calbetra.persistence.PersistenceException;
import com.calbetra.persistence.PersistenceProvider;
import com.calbetra.services.config.AppConfiguration;
import com.calbetra.services.data.AnnexContent;
import com.calbetra.services.data.AnnexMetadata;
import com.calbetra.services.data.AnnexMetadataFilter;
import com.calbetra.services.data.ArtifactContent;
import com.calbetra.services.data.CaseArchive;
import com.calbetra.services.data.CurrentProduct;
import com.calbetra.services.data.CurrentUser;
import com.calbetra.services.data.DropBoxMetadata;
import com.calbetra.services.data.Product;
import com.calbetra.services.data.ProductArtifact;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductMetadataFilter;
import com.calbetra.services.data.ProductPdfArtifactMetadata;
import com.calbetra.services.data.ProductStatus;
import com.calbetra.services.data.ReceiptArtifactMetadata;
import com.calbetra.services.data.User;
import com.calbetra.services.data.UserMetadata;
import com.calbetra.services.logging.Loggable;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.vaadin.flow.component.UI;
import com.vaadin.flow.data.provider.QuerySortOrder;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.server.VaadinSession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The services of one UI on the case database ({@link FilePersistenceProvider}).
 * <p>
 * The current user is set by {@link #authenticate(UserMetadata)} or {@link #addUser(User, boolean)};
 * the cases listed are those of that user. Opening a case ({@link #openProduct(ProductArtifact)}) reads its
 * model, which stays open until another case is opened, the case is deleted or the case manager is
 * entered (event {@code CaseManagerEnteredEvent}). Changes of the model mark the case dirty and are posted on the UI's
 * event bus ({@code ModelChangedEvent}).
 * <p>
 * In webtop mode a case with a location is also written as case file
 * ({@link CaseArchive}) {@code <location>/<name>} whenever it is created or saved, and that file is
 * deleted with the case. Temporary files of the browser tab (unpacked imports) lie in the folder
 * named after the window name: in the session's in-memory file system when one is given, else in
 * the application's temporary folder.
 */
public class DefaultApplicationService implements ApplicationService, Loggable {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient fields are not serialized with the service.
	 */
	private final transient FilePersistenceProvider store;

	private final Locale locale;

	private final AppConfiguration configuration;

	private final transient ExecutorService executor;

	private final transient FileSystem fileSystem;

	private final transient EventBus eventBus;

	private final Navigation navigation = new Navigation();

	private UserMetadata user;

	private CurrentUser currentUser;

	private CurrentProduct currentProduct;

	private transient com.vaadin.flow.shared.Registration modelRegistration;

	private String windowName;

	private ZoneOffset zoneOffset;

	private boolean newVersionNotified;

	/** A service whose temporary files lie on disk (the default file system). */
	public DefaultApplicationService(PersistenceProvider<?> persistenceProvider, Locale locale,
			AppConfiguration configuration, ExecutorService executor) {
		this(persistenceProvider, locale, configuration, executor, null);
	}

	/**
	 * A service whose temporary files lie in the given file system (the session's in-memory one);
	 * null means the default file system.
	 */
	public DefaultApplicationService(PersistenceProvider<?> persistenceProvider, Locale locale,
			AppConfiguration configuration, ExecutorService executor, FileSystem fileSystem) {
		// Only the file-based store is supported; any other provider fails construction.
		if (!(persistenceProvider instanceof FilePersistenceProvider)) {
			throw new IllegalArgumentException(String.format("unsupported persistence provider %s", persistenceProvider));
		}
		this.store = (FilePersistenceProvider) persistenceProvider;
		// A null locale falls back to the JVM default.
		this.locale = locale != null ? locale : Locale.getDefault();
		this.configuration = configuration;
		this.executor = executor;
		this.fileSystem = fileSystem;
		this.eventBus = new EventBus("ui-services");
		// Entering the case manager closes the open case through this listener.
		this.eventBus.register(new CaseManagerListener(this));
	}

	/** Closes the open case when the case manager is entered. */
	public static final class CaseManagerListener implements Serializable {

		private static final long serialVersionUID = 1L;

		private final DefaultApplicationService service;

		CaseManagerListener(DefaultApplicationService service) {
			this.service = service;
		}

		@Subscribe
		public void onCaseManagerEntered(com.calbetra.fk.A.CaseManagerEnteredEvent event) {
			service.closeCurrentProduct();
		}
	}

	public Locale getLocale() {
		return locale;
	}

	// ============================================================================================ user

	@Override
	public Optional<CurrentUser> getCurrentUser() {
		return Optional.ofNullable(currentUser);
	}

	@Override
	public Optional<User> findUser(String userName) {
		if (userName == null) {
			return Optional.empty();
		}
		return store.findUser(userName).map(u -> (User) u);
	}

	/**
	 * Makes the user current; a user not stored yet is stored (when the database is writable). With
	 * {@code authenticate} its last access date is also set and stored.
	 */
	@Override
	public void addUser(User newUser, boolean authenticate) {
		UserMetadata metadata = toMetadata(newUser);
		final Optional<UserMetadata> stored = store.findUser(metadata.getUserName());
		// A known user keeps its stored id. A new user is stored only when the database is
		// writable; otherwise it stays without id, so the update below is skipped and it sees no
		// cases.
		if (stored.isPresent()) {
			metadata.setId(stored.get().getId());
		} else if (!store.isReadOnly()) {
			if (metadata.getCreationDate() == null) {
				metadata.setCreationDate(OffsetDateTime.now());
			}
			metadata = store.insertUser(metadata);
		}
		if (authenticate && metadata.getId() != null && !store.isReadOnly()) {
			metadata.setLastAccessDate(OffsetDateTime.now());
			store.updateUser(metadata);
		}
		setUser(metadata);
	}

	/**
	 * Logs the user in: a stored user of that name is read (and its last access date stored), a new
	 * one is stored; it becomes the current user.
	 */
	@Override
	public void authenticate(UserMetadata newUser) {
		// In read-only mode an unknown user is rejected, and a known user's access date is not
		// stored.
		final Optional<UserMetadata> stored = store.findUser(newUser.getUserName());
		UserMetadata metadata;
		if (stored.isPresent()) {
			metadata = stored.get();
			if (!store.isReadOnly()) {
				// The caller's access date is used when given, else now.
				metadata.setLastAccessDate(
						newUser.getLastAccessDate() != null ? newUser.getLastAccessDate() : OffsetDateTime.now());
				store.updateUser(metadata);
			}
		} else {
			if (store.isReadOnly()) {
				throw new PersistenceException(String.format("unknown user %s", newUser.getUserName()));
			}
			final OffsetDateTime now = OffsetDateTime.now();
			if (newUser.getCreationDate() == null) {
				newUser.setCreationDate(now);
			}
			if (newUser.getLastAccessDate() == null) {
				newUser.setLastAccessDate(now);
			}
			metadata = store.insertUser(newUser);
		}
		setUser(metadata);
		getLogger().log(Level.INFO,
				String.format("%s#authenticate: user %s", getClass().getSimpleName(), metadata.getUserName()));
	}

	/** Stores the preferences (and dates) of a user. */
	@Override
	public void updateUser(User changedUser) {
		final UserMetadata metadata = toMetadata(changedUser);
		// A caller without id is matched by user name; an unknown name throws.
		if (metadata.getId() == null) {
			metadata.setId(store.findUser(metadata.getUserName())
					.orElseThrow(() -> new PersistenceException(String.format("unknown user %s", metadata.getUserName())))
					.getId());
		}
		store.updateUser(metadata);
		// The current user is replaced only when the changed user has the same name.
		if (user != null && Objects.equals(user.getUserName(), metadata.getUserName())) {
			setUser(metadata);
		}
	}

	private void setUser(UserMetadata metadata) {
		this.user = metadata;
		this.currentUser = new CurrentUser(metadata);
	}

	private static UserMetadata toMetadata(User u) {
		// A UserMetadata is used as is, so later changes reach the caller's object. Any other user
		// is copied with name and preferences only, without id or dates.
		if (u instanceof UserMetadata) {
			return (UserMetadata) u;
		}
		final UserMetadata metadata = new UserMetadata();
		metadata.setUserName(u.getUserName());
		metadata.setUserPreferences(u.getUserPreferences());
		return metadata;
	}

	private String userName() {
		// Without a user, the server process's user name is recorded as the last change user.
		return user != null ? user.getUserName() : System.getProperty("user.name");
	}

	// ====================================================================================== UI context

	@Override
	public EventBus getListenerRegistry() {
		return eventBus;
	}

	@Override
	public Navigation getNavigation() {
		return navigation;
	}

	@Override
	public AppConfiguration getAppConfiguration() {
		return configuration;
	}

	/** The executor of background work; the common pool when the service was given none. */
	@Override
	public ExecutorService getExecutor() {
		// The common pool is used when no executor was given.
		return executor != null ? executor : ForkJoinPool.commonPool();
	}

	@Override
	public String getWindowName() {
		return windowName;
	}

	@Override
	public void setWindowName(String name) {
		this.windowName = name;
	}

	@Override
	public void setTimeZoneOffset(int timeZoneOffsetSeconds) {
		final int limit = ZoneOffset.MAX.getTotalSeconds();
		// The value is clamped to the range ZoneOffset accepts, ±18 hours, because ofTotalSeconds
		// would throw outside it. For example, 90000 becomes 64800.
		this.zoneOffset = ZoneOffset.ofTotalSeconds(Math.max(-limit, Math.min(limit, timeZoneOffsetSeconds)));
	}

	/** The browser's offset; the server's current offset until the browser told it. */
	@Override
	public ZoneOffset getTimeZoneOffset() {
		// Until the browser sends its offset, the server's offset at this moment is used.
		return zoneOffset != null ? zoneOffset : OffsetDateTime.now().getOffset();
	}

	@Override
	public boolean isNewVersionNotified() {
		return newVersionNotified;
	}

	@Override
	public void setNewVersionNotified(boolean notified) {
		this.newVersionNotified = notified;
	}

	private boolean isWebMode() {
		return configuration != null && configuration.isWebMode();
	}

	/** The folder of this browser tab's temporary files. */
	private Path tabFolder() {
		// A null or blank window name maps to "default", so such tabs share one folder.
		final String name = windowName != null && !windowName.isBlank() ? com.calbetra.services.C.FileNameSanitizer.sanitize(windowName)
				: "default";
		if (fileSystem != null) {
			// relative to the working directory "/" of the session file system; the UI listener
			// deletes this folder when the tab's last UI detaches
			return fileSystem.getPath(name);
		}
		final String tmp = configuration != null ? configuration.getTemporaryFolder() : System.getProperty("java.io.tmpdir");
		// For example, with no configuration this gives <java.io.tmpdir>/lujp-tabs/default.
		return Paths.get(tmp, "lujp-tabs", name);
	}

	// ======================================================================================== products

	@Override
	public Stream<ProductMetadata> getProducts(int offset, int limit, ProductMetadataFilter filter,
			List<QuerySortOrder> sortOrders) {
		final List<ProductMetadata> products = filteredProducts(filter);
		// The whole filtered list is sorted before paging, so pages follow one order.
		products.sort(productComparator(sortOrders));
		// peek is lazy, so only the entries actually consumed get the zone offset.
		return page(products, offset, limit).peek(p -> p.setZoneOffset(getTimeZoneOffset()));
	}

	@Override
	public int countProducts(int offset, int limit, ProductMetadataFilter filter) {
		return count(filteredProducts(filter).size(), offset, limit);
	}

	private List<ProductMetadata> filteredProducts(ProductMetadataFilter filter) {
		// With no user, or a user without id, the list is empty, and so is the count.
		if (user == null || user.getId() == null) {
			return new ArrayList<>();
		}
		final List<ProductMetadata> products = store.findProducts(user.getId());
		if (filter != null) {
			// This removes entries from the list the store returned in place.
			products.removeIf(p -> !filter.test(p));
		}
		return products;
	}

	private static <T> Stream<T> page(List<T> list, int offset, int limit) {
		// Offsets are clamped to [0, size] and a negative limit counts as 0. Long arithmetic keeps
		// from + limit from overflowing for limit Integer.MAX_VALUE. For example, size 10, offset
		// 8, limit 5 gives entries 8 and 9; offset 15 gives none.
		final int from = Math.min(Math.max(0, offset), list.size());
		final int to = (int) Math.min((long) from + Math.max(0, limit), list.size());
		return list.subList(from, to).stream();
	}

	private static int count(int size, int offset, int limit) {
		// Same numbers as page: min(10 - 8, 5) = 2. An offset beyond the size gives a negative
		// value, which becomes 0.
		return (int) Math.max(0, Math.min((long) size - Math.max(0, offset), Math.max(0, limit)));
	}

	/** Sorts by the grid's sort properties; without any, the last changed case comes first. */
	private static Comparator<ProductMetadata> productComparator(List<QuerySortOrder> sortOrders) {
		Comparator<ProductMetadata> comparator = null;
		if (sortOrders != null) {
			for (final QuerySortOrder order : sortOrders) {
				// Unknown sort properties are skipped.
				final Function<ProductMetadata, Comparable<?>> key = productSortKey(order.getSorted());
				if (key == null) {
					continue;
				}
				// Nulls come first ascending; reversing puts them last descending.
				Comparator<ProductMetadata> c = nullsFirst(key);
				if (order.getDirection() == SortDirection.DESCENDING) {
					c = c.reversed();
				}
				comparator = comparator == null ? c : comparator.thenComparing(c);
			}
		}
		if (comparator == null) {
			// By default the newest change comes first, and cases without a change date come last.
			comparator = DefaultApplicationService.<ProductMetadata>nullsFirst(ProductMetadata::getLastChangeDate).reversed();
		}
		// The id is the final tie-break, with a null id counted as 0, so equal keys keep one order
		// across page requests.
		return comparator.thenComparing(p -> p.getId() != null ? p.getId() : 0L);
	}

	private static Function<ProductMetadata, Comparable<?>> productSortKey(String property) {
		switch (property) {
		case "name":
			// Lower-casing with Locale.ROOT makes the order ignore case independent of the user's
			// locale.
			return p -> lower(p.getName());
		case "productOwner":
			return p -> lower(p.getProductOwner());
		case "productIdentifier":
			return p -> lower(p.getProductIdentifier());
		case "productSubtype":
			return p -> lower(p.getProductSubtype());
		case "productYear":
			return ProductMetadata::getProductYearAsInteger;
		case "productStatus":
			return ProductMetadata::getProductStatus;
		case "lastChangeDate":
			return ProductMetadata::getLastChangeDate;
		case "creationDate":
			return ProductMetadata::getCreationDate;
		default:
			return null;
		}
	}

	private static String lower(String value) {
		return value != null ? value.toLowerCase(Locale.ROOT) : null;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> Comparator<T> nullsFirst(Function<T, Comparable<?>> key) {
		// The raw cast lets naturalOrder compare the wildcard keys. All keys of one property must
		// be comparable with each other, else sorting throws ClassCastException.
		return Comparator.comparing((Function) key, Comparator.nullsFirst(Comparator.naturalOrder()));
	}

	/**
	 * Stores a new case of the current user with its model. Missing dates are set to now, the
	 * status to OPEN; the name must be unique in its location.
	 */
	@Override
	public void createProduct(ProductMetadata metadata, byte[] model) throws ApplicationServiceException {
		if (user == null || user.getId() == null) {
			throw new ApplicationServiceException("no user is logged in");
		}
		if (metadata.getName() == null || metadata.getName().isBlank()) {
			throw new ApplicationServiceException("a case needs a name");
		}
		if (model == null || model.length == 0) {
			throw new ApplicationServiceException(String.format("case %s has no model", metadata.getName()));
		}
		createProduct(metadata, model, null, null);
	}

	private ProductMetadata createProduct(ProductMetadata metadata, byte[] model,
			List<Map.Entry<ProductArtifact, byte[]>> artifacts, List<AnnexContent> annexes) throws ApplicationServiceException {
		try {
			// Names must be unique per location; a case without a location is looked up with a
			// null location.
			if (store.findProduct(metadata.getName(), metadata.getLocation().orElse(null)).isPresent()) {
				throw new ApplicationServiceException(String.format("a case named %s already exists%s", metadata.getName(),
						metadata.getLocation().map(l -> " in " + l).orElse("")));
			}
			final OffsetDateTime now = OffsetDateTime.now();
			if (metadata.getCreationDate() == null) {
				metadata.setCreationDate(now);
			}
			metadata.setLastChangeDate(now);
			metadata.setLastChangeUser(userName());
			if (metadata.getProductStatus() == null) {
				metadata.setProductStatus(ProductStatus.OPEN.name());
			}
			// The case file is written only after the case is stored, because it is built from the
			// stored artifacts and annexes.
			store.insertProduct(user.getId(), metadata, model, artifacts, annexes);
			metadata.setZoneOffset(getTimeZoneOffset());
			writeCaseFile(metadata, model);
			getLogger().log(Level.INFO,
					String.format("%s#createProduct: created case %s", getClass().getSimpleName(), metadata));
			return metadata;
		} catch (PersistenceException e) {
			throw new ApplicationServiceException(String.format("cannot store case %s", metadata.getName()), e);
		}
	}

	/** Stores changed metadata (e.g. remarks) of a stored case. */
	@Override
	public void updateProduct(ProductMetadata metadata) throws ApplicationServiceException {
		if (metadata.getId() == null) {
			throw new ApplicationServiceException(String.format("case %s is not stored", metadata.getName()));
		}
		try {
			metadata.setLastChangeDate(OffsetDateTime.now());
			metadata.setLastChangeUser(userName());
			store.updateProduct(metadata);
			// When the caller passed the open case's own metadata object, there is nothing to
			// copy.
			if (currentProduct != null && metadata != currentProduct.getMetadata()
					&& metadata.getId().equals(currentProduct.getMetadata().getId())) {
				// the open case must not write the old values back when it is saved
				final ProductMetadata open = currentProduct.getMetadata();
				open.setRemarks(metadata.getRemarks());
				open.setLastChangeDate(metadata.getLastChangeDate());
				open.setLastChangeUser(metadata.getLastChangeUser());
			}
			// A null model makes the case file take the open model or the stored one.
			writeCaseFile(metadata, null);
		} catch (PersistenceException e) {
			throw new ApplicationServiceException(String.format("cannot update case %s", metadata.getName()), e);
		}
	}

	/** Deletes a case with its artifacts, annexes, tickets and (webtop) its case file. */
	@Override
	public void deleteProduct(Product product) throws ApplicationServiceException {
		if (product.getId() == null) {
			throw new ApplicationServiceException(String.format("case %s is not stored", product.getName()));
		}
		try {
			// The case is read before deletion so that its location and name are still known for
			// deleting the case file.
			final Optional<ProductMetadata> stored = store.findProduct(product.getId());
			// The case is closed first, so no deleted case stays open.
			if (currentProduct != null && product.getId().equals(currentProduct.getMetadata().getId())) {
				closeCurrentProduct();
			}
			store.deleteProduct(product.getId());
			// The case file is deleted only when the case was found before deletion.
			stored.ifPresent(this::deleteCaseFile);
			getLogger().log(Level.INFO,
					String.format("%s#deleteProduct: deleted case %s", getClass().getSimpleName(), product.getName()));
		} catch (PersistenceException e) {
			throw new ApplicationServiceException(String.format("cannot delete case %s", product.getName()), e);
		}
	}

	@Override
	public ArtifactContent readArtifactContent(ProductArtifact artifact) throws ApplicationServiceException {
		if (artifact == null || artifact.getId() == null) {
			throw new ApplicationServiceException("the artifact is not stored");
		}
		try {
			return new ArtifactContent(store.readArtifactContent(artifact.getId())
					.orElseThrow(() -> new ApplicationServiceException(String.format("artifact %s not found", artifact))));
		} catch (PersistenceException e) {
			throw new ApplicationServiceException(String.format("cannot read %s", artifact), e);
		}
	}

	/**
	 * Opens a case: its model is read and becomes the current product, the main wizard controller
	 * is registered on the event bus, {@code ModelReplacedEvent} is posted, then a request to
	 * go to the wizard's active step ({@code GoToDialogRequest}), which the controller answers with the
	 * navigation.
	 */
	@Override
	public void openProduct(ProductArtifact binArtifact) throws ApplicationServiceException {
		if (binArtifact == null || binArtifact.getProduct() == null || binArtifact.getProduct().getId() == null) {
			throw new ApplicationServiceException("no stored case to open");
		}
		final ProductMetadata metadata;
		final com.calbetra.fk.impl.D.DefaultFormModel model;
		try {
			metadata = store.findProduct(binArtifact.getProduct().getId())
					.orElseThrow(() -> new ApplicationServiceException(String.format("case %s not found", binArtifact.getProduct().getName())));
			if (metadata.getProductBinArtifact() == null) {
				throw new ApplicationServiceException(String.format("case %s has no model", metadata.getName()));
			}
			model = com.calbetra.fk.impl.D.DefaultFormModel.read(new ByteArrayInputStream(readArtifactContent(metadata.getProductBinArtifact()).getContent()));
		} catch (ApplicationServiceException e) {
			// Own exceptions, including those from readArtifactContent, pass through unchanged;
			// every other failure is wrapped.
			throw e;
		} catch (Exception e) {
			throw new ApplicationServiceException(String.format("cannot open case %s", binArtifact.getProduct().getName()), e);
		}
		// The previous case is closed only after the new model has been read, so a failed open
		// leaves the old case open.
		closeCurrentProduct();
		metadata.setZoneOffset(getTimeZoneOffset());
		final CurrentProduct opened = new CurrentProduct(metadata, model, eventBus, this::getTimeZoneOffset);
		this.currentProduct = opened;
		// Every change marks this case dirty. Events are posted only while it is still current, so
		// a late change of a replaced model is not posted.
		this.modelRegistration = model.addChangeListener(event -> {
			opened.setDirty(true);
			if (currentProduct == opened) {
				eventBus.post(event);
			}
		});
		// The controller must exist before the request below is posted, because it answers that
		// request with the navigation.
		final com.calbetra.fk.B.K.WizardController wizard = opened.getWizardController(CurrentProduct.MAIN_WIZARD);
		getLogger().log(Level.INFO, String.format("%s#openProduct: opened case %s", getClass().getSimpleName(), metadata));
		eventBus.post(new com.calbetra.fk.A.ModelReplacedEvent(model));
		final String step = wizard.getActiveStepId();
		if (step != null) {
			eventBus.post(new com.calbetra.fk.C.A.GoToDialogRequest(step));
		}
		// what the views derive while showing the case (e.g. its error status) is no change of the user
		opened.setDirty(false);
	}

	/** Closes the open case (unsaved changes are dropped). */
	public void closeCurrentProduct() {
		// The field is cleared before closing, so the change listener above stops posting events
		// of this case.
		final CurrentProduct closing = currentProduct;
		currentProduct = null;
		if (modelRegistration != null) {
			modelRegistration.remove();
			modelRegistration = null;
		}
		if (closing != null) {
			closing.close();
			getLogger().log(Level.INFO,
					String.format("%s#closeProduct: closed case %s", getClass().getSimpleName(), closing.getMetadata().getName()));
		}
	}

	@Override
	public Optional<ProductMetadata> findProduct(String name, String location) {
		// web mode knows no locations
		final Optional<ProductMetadata> product = store.findProduct(name, isWebMode() ? null : blankToNull(location));
		product.ifPresent(p -> p.setZoneOffset(getTimeZoneOffset()));
		return product;
	}

	/**
	 * Imports a case file ({@link CaseArchive}) as a new case of the current user. Without a name,
	 * the file name is taken; without a location, the file's folder in webtop mode (the case then is
	 * that file); web mode knows no locations (a given one is ignored).
	 *
	 * @throws IncompatibleCaseFileException when the file was written for another tax period or in a newer format
	 * @throws ApplicationServiceException when the file is no case file or cannot be stored
	 */
	@Override
	public Optional<ProductMetadata> importProduct(String name, String archivePath, String location) throws IncompatibleCaseFileException, ApplicationServiceException {
		if (archivePath == null || archivePath.isBlank()) {
			throw new ApplicationServiceException("no case file given");
		}
		if (user == null || user.getId() == null) {
			throw new ApplicationServiceException("no user is logged in");
		}
		final Path source = Paths.get(archivePath).toAbsolutePath();
		if (!Files.isRegularFile(source)) {
			throw new ApplicationServiceException(String.format("case file %s not found", archivePath));
		}
		// Each import gets its own folder below the tab folder, so parallel imports do not clash.
		// The finally block removes it whatever the outcome.
		final Path work = tabFolder().resolve("import-" + UUID.randomUUID());
		try {
			final CaseArchive archive;
			try {
				archive = CaseArchive.extract(source, work);
			} catch (Exception e) {
				// Any extraction failure is reported as "not a case file".
				throw new ApplicationServiceException(translate("import.problem.internalerror", "the file is not a case file"), e);
			}
			if (!CaseArchive.FORMAT.equals(archive.getFormat())) {
				throw new ApplicationServiceException(translate("import.problem.internalerror", "the file is not a case file"));
			}
			final String taxPeriod = BuildInfo.getProperty("tax.period");
			// Format versions from 1 up to the current one are accepted. A newer file is rejected.
			if (archive.getFormatVersion() < 1 || archive.getFormatVersion() > CaseArchive.FORMAT_VERSION) {
				throw new IncompatibleCaseFileException(translate("import.problem.unsupported",
						String.format("case file format %s is not supported", archive.getFormatVersion())));
			}
			// Without a tax.period build property, a file of any year is accepted.
			if (taxPeriod != null && !taxPeriod.equals(archive.getApplicationYear())) {
				throw new IncompatibleCaseFileException(translate("import.problem.wrongyear",
						String.format("the case file is of the tax period %s", archive.getApplicationYear()),
						archive.getApplicationYear()));
			}
			// the model must be readable by this program
			final com.calbetra.fk.impl.D.DefaultFormModel model;
			try {
				// A model this program cannot read makes the file incompatible; the cause is not
				// attached.
				model = com.calbetra.fk.impl.D.DefaultFormModel.read(new ByteArrayInputStream(archive.getModel()));
			} catch (Exception e) {
				throw new IncompatibleCaseFileException(translate("import.problem.unsupported", "the form of the case file is not supported"));
			}
			final ProductMetadata metadata = archive.getMetadata();
			metadata.setName(name != null && !name.isBlank() ? name
					: com.calbetra.services.C.FileNameSanitizer.sanitize(source.getFileName().toString()));
			String target = isWebMode() ? null : blankToNull(location);
			// The folder is taken only when the name is null, not merely blank, and no location is
			// given. The case file is then that folder plus the sanitized name, which is the
			// imported file itself when sanitizing leaves the name unchanged.
			if (target == null && name == null && !isWebMode() && source.getParent() != null) {
				target = source.getParent().toString();
			}
			metadata.setLocation(target);
			metadata.setMetaVersion(model.getMetaVersion());
			metadata.setFromImport(Boolean.TRUE);
			return Optional.of(createProduct(metadata, archive.getModel(), archive.getArtifacts(), archive.getAnnexes()));
		} finally {
			// The extracted files are removed even when the import fails.
			deleteRecursively(work);
		}
	}

	/**
	 * The model bytes of a previous-year file: a case file ({@link CaseArchive}) gives its model;
	 * other bytes (e.g. an encrypted file) are returned unchanged.
	 */
	@Override
	public byte[] preparePreviousYearData(byte[] content) {
		// Bytes that are no case archive are returned unchanged.
		return CaseArchive.readModel(content).orElse(content);
	}

	@Override
	public FormModel createModel(String metaVersion) {
		return com.calbetra.fk.impl.D.DefaultFormModel.create(metaVersion);
	}

	@Override
	public FormModel createModel() {
		return com.calbetra.fk.impl.D.DefaultFormModel.create();
	}

	/** The previous year's cases that the session listener loaded (session attribute {@code List.class}). */
	@SuppressWarnings("unchecked")
	@Override
	public List<ProductMetadata> getPreviousYearProducts() {
		final VaadinSession session = VaadinSession.getCurrent();
		// The list is stored under the key List.class. Without a session or attribute the result
		// is an immutable empty list.
		final Object list = session != null ? session.getAttribute(List.class) : null;
		return list != null ? (List<ProductMetadata>) list : Collections.emptyList();
	}

	// ================================================================================= current product

	@Override
	public Optional<CurrentProduct> getCurrentProduct() {
		return Optional.ofNullable(currentProduct);
	}

	@Override
	public TransientModel getCurrentModel() {
		return currentProduct != null ? currentProduct.getModel() : null;
	}

	/** Stores the model and metadata of the open case (and its webtop case file). */
	@Override
	public void saveCurrentProduct() throws ApplicationServiceException {
		// With no open case nothing is saved and no error is raised.
		final CurrentProduct product = currentProduct;
		if (product == null) {
			return;
		}
		final ProductMetadata metadata = product.getMetadata();
		try {
			// The model is serialized before the metadata is touched, so a failing serialization
			// leaves the dates and user unchanged.
			final byte[] model = serialize(product.getFormModel());
			metadata.setLastChangeDate(OffsetDateTime.now());
			metadata.setLastChangeUser(userName());
			if (metadata.getProductStatus() == null) {
				metadata.setProductStatus(ProductStatus.OPEN.name());
			}
			store.updateProduct(metadata, model);
			// The dirty flag is cleared only after the store succeeded. A failing case file after
			// it is only logged and does not undo the save.
			product.setDirty(false);
			writeCaseFile(metadata, model);
			getLogger().log(Level.INFO, String.format("%s#saveProduct: saved case %s", getClass().getSimpleName(), metadata));
		} catch (Exception e) {
			throw new ApplicationServiceException(String.format("cannot save case %s", metadata.getName()), e);
		}
	}

	@Override
	public boolean isCurrentProductDirty() {
		return currentProduct != null && currentProduct.isDirty();
	}

	/** Stores a declaration PDF of the open case (MIME type and date are set when missing). */
	@Override
	public void addProductPdf(ProductPdfArtifactMetadata metadata, byte[] pdf) throws ApplicationServiceException {
		addArtifact(metadata, pdf);
	}

	/** Stores a receipt of the open case; its MIME type is found from the content. */
	@Override
	public void addReceipt(ReceiptArtifactMetadata metadata, byte[] receipt) throws ApplicationServiceException {
		addArtifact(metadata, receipt);
	}

	private void addArtifact(ProductArtifact artifact, byte[] content) throws ApplicationServiceException {
		final ProductMetadata product = requireOpenProduct();
		// Artifacts must not be empty, whereas annexes only reject null content.
		if (content == null || content.length == 0) {
			throw new ApplicationServiceException(String.format("empty artifact for case %s", product.getName()));
		}
		try {
			// A MIME type the caller gave is kept.
			if (artifact.getMimeType() == null) {
				artifact.setMimeType(mimeType(content));
			}
			if (artifact.getCreationDate() == null) {
				artifact.setCreationDate(OffsetDateTime.now());
			}
			store.insertArtifact(product, artifact, content);
		} catch (PersistenceException e) {
			throw new ApplicationServiceException(String.format("cannot store %s", artifact), e);
		}
	}

	private ProductMetadata requireOpenProduct() throws ApplicationServiceException {
		if (currentProduct == null) {
			throw new ApplicationServiceException("no case is open");
		}
		return currentProduct.getMetadata();
	}

	@Override
	public Optional<Pair<ReceiptArtifactMetadata, ArtifactContent>> getLastReceipt() {
		if (currentProduct == null) {
			return Optional.empty();
		}
		// The latest receipt is picked by creation date, with missing dates counting as oldest.
		// Ties go to the higher id.
		final Optional<ReceiptArtifactMetadata> last = currentProduct.getMetadata().getReceiptArtifacts().stream()
				.max(Comparator.comparing(ReceiptArtifactMetadata::getCreationDate,
						Comparator.nullsFirst(Comparator.naturalOrder()))
						.thenComparing(ReceiptArtifactMetadata::getId, Comparator.nullsFirst(Comparator.naturalOrder())));
		if (!last.isPresent()) {
			return Optional.empty();
		}
		try {
			return Optional.of(Pair.of(last.get(), readArtifactContent(last.get())));
		} catch (ApplicationServiceException e) {
			// A missing or unreadable receipt is logged and reported as none.
			getLogger().log(Level.SEVERE, String.format("%s#lastReceipt: %s", getClass().getSimpleName(), e.getMessage()), e);
			return Optional.empty();
		}
	}

	// ========================================================================================= annexes

	@Override
	public Stream<AnnexMetadata> getAnnexes(int offset, int limit, AnnexMetadataFilter filter, List<QuerySortOrder> sortOrders) {
		final List<AnnexMetadata> annexes = filteredAnnexes(filter);
		annexes.sort(annexComparator(sortOrders));
		return page(annexes, offset, limit).peek(a -> a.setZoneOffset(getTimeZoneOffset()));
	}

	@Override
	public int countAnnexes(int offset, int limit, AnnexMetadataFilter filter) {
		return count(filteredAnnexes(filter).size(), offset, limit);
	}

	/** The annexes of the filter's case (the open case when the filter names none). */
	private List<AnnexMetadata> filteredAnnexes(AnnexMetadataFilter filter) {
		ProductMetadata product = filter != null ? filter.getProduct() : null;
		// A filter without a stored case falls back to the open case.
		if ((product == null || product.getId() == null) && currentProduct != null) {
			product = currentProduct.getMetadata();
		}
		if (product == null || product.getId() == null) {
			return new ArrayList<>();
		}
		final List<AnnexMetadata> annexes = store.findAnnexes(product);
		if (filter != null) {
			annexes.removeIf(a -> !filter.test(a));
		}
		return annexes;
	}

	private static Comparator<AnnexMetadata> annexComparator(List<QuerySortOrder> sortOrders) {
		Comparator<AnnexMetadata> comparator = null;
		if (sortOrders != null) {
			for (final QuerySortOrder order : sortOrders) {
				final Function<AnnexMetadata, Comparable<?>> key;
				switch (order.getSorted()) {
				case "name":
					key = a -> lower(a.getName());
					break;
				case "type":
					key = AnnexMetadata::getType;
					break;
				case "size":
					key = AnnexMetadata::getSize;
					break;
				case "mimeType":
					key = AnnexMetadata::getMimeType;
					break;
				case "creationDate":
					key = AnnexMetadata::getCreationDate;
					break;
				case "lastChangeDate":
					key = AnnexMetadata::getLastChangeDate;
					break;
				default:
					key = null;
				}
				if (key == null) {
					continue;
				}
				Comparator<AnnexMetadata> c = nullsFirst(key);
				if (order.getDirection() == SortDirection.DESCENDING) {
					c = c.reversed();
				}
				comparator = comparator == null ? c : comparator.thenComparing(c);
			}
		}
		if (comparator == null) {
			// By default the oldest annex comes first, and those without a date come before all
			// others.
			comparator = DefaultApplicationService.<AnnexMetadata>nullsFirst(AnnexMetadata::getCreationDate);
		}
		return comparator.thenComparing(a -> a.getId() != null ? a.getId() : 0L);
	}

	/** Stores a new annex of its case (the open case when it names none). */
	@Override
	public void addAnnex(AnnexMetadata metadata, byte[] content) throws ApplicationServiceException {
		if (metadata.getProduct() == null || metadata.getProduct().getId() == null) {
			// An annex without a stored case is attached to the open one; with no open case this
			// throws.
			metadata.setProduct(requireOpenProduct());
		}
		if (metadata.getName() == null || metadata.getName().isBlank()) {
			throw new ApplicationServiceException("an annex needs a name");
		}
		// Empty content is allowed; only null is rejected.
		if (content == null) {
			throw new ApplicationServiceException(String.format("annex %s has no content", metadata.getName()));
		}
		try {
			final OffsetDateTime now = OffsetDateTime.now();
			if (metadata.getCreationDate() == null) {
				metadata.setCreationDate(now);
			}
			if (metadata.getLastChangeDate() == null) {
				metadata.setLastChangeDate(now);
			}
			if (metadata.getMimeType() == null) {
				metadata.setMimeType(mimeType(content));
			}
			store.insertAnnex(metadata, content);
		} catch (PersistenceException e) {
			throw new ApplicationServiceException(String.format("cannot store annex %s", metadata.getName()), e);
		}
	}

	/** Deletes an annex. */
	@Override
	public void deleteAnnex(AnnexMetadata metadata) throws ApplicationServiceException {
		if (metadata.getId() == null) {
			throw new ApplicationServiceException(String.format("annex %s is not stored", metadata.getName()));
		}
		try {
			store.deleteAnnex(metadata.getId());
		} catch (PersistenceException e) {
			throw new ApplicationServiceException(String.format("cannot delete annex %s", metadata.getName()), e);
		}
	}

	/** Stores the changed name or category of an annex. */
	@Override
	public void updateAnnex(AnnexMetadata metadata) throws ApplicationServiceException {
		if (metadata.getId() == null) {
			throw new ApplicationServiceException(String.format("annex %s is not stored", metadata.getName()));
		}
		try {
			metadata.setLastChangeDate(OffsetDateTime.now());
			store.updateAnnex(metadata);
		} catch (PersistenceException e) {
			throw new ApplicationServiceException(String.format("cannot update annex %s", metadata.getName()), e);
		}
	}

	@Override
	public AnnexContent readAnnexContent(AnnexMetadata metadata) throws ApplicationServiceException {
		if (metadata.getId() == null) {
			throw new ApplicationServiceException(String.format("annex %s is not stored", metadata.getName()));
		}
		try {
			return new AnnexContent(metadata, store.readAnnexContent(metadata.getId())
					.orElseThrow(() -> new ApplicationServiceException(String.format("annex %s not found", metadata.getName()))));
		} catch (PersistenceException e) {
			throw new ApplicationServiceException(String.format("cannot read annex %s", metadata.getName()), e);
		}
	}

	@Override
	public Optional<AnnexMetadata> findAnnex(ProductMetadata product, String name) {
		if (product == null || product.getId() == null || name == null) {
			return Optional.empty();
		}
		final Optional<AnnexMetadata> annex = store.findAnnex(product, name);
		annex.ifPresent(a -> a.setZoneOffset(getTimeZoneOffset()));
		return annex;
	}

	/** The total size in bytes of the open case's annexes. */
	@Override
	public int getAnnexTotalSize() {
		// Index 1 holds the total size; it is capped at Integer.MAX_VALUE, so 3 GiB gives
		// 2147483647.
		return (int) Math.min(Integer.MAX_VALUE, annexTotals()[1]);
	}

	/** The number of the open case's annexes. */
	@Override
	public int getAnnexCount() {
		// Index 0 holds the number of annexes.
		return (int) annexTotals()[0];
	}

	private long[] annexTotals() {
		if (currentProduct == null || currentProduct.getMetadata().getId() == null) {
			return new long[] { 0, 0 };
		}
		return store.countAnnexes(currentProduct.getMetadata().getId());
	}

	/** The number of the open case's annexes per category code. */
	@Override
	public Map<String, Integer> getAnnexCountsByCategory() {
		if (currentProduct == null || currentProduct.getMetadata().getId() == null) {
			return Collections.emptyMap();
		}
		return store.countAnnexesByCategory(currentProduct.getMetadata().getId());
	}

	/** All annexes of the open case with their bytes, oldest first. */
	@Override
	public List<AnnexContent> getAnnexContents() {
		if (currentProduct == null || currentProduct.getMetadata().getId() == null) {
			return new ArrayList<>();
		}
		final List<AnnexContent> contents = new ArrayList<>();
		for (final AnnexMetadata annex : store.findAnnexes(currentProduct.getMetadata())) {
			// One annex without content makes the whole call fail with PersistenceException.
			contents.add(new AnnexContent(annex,
					store.readAnnexContent(annex.getId()).orElseThrow(
							() -> new PersistenceException(String.format("annex %s not found", annex.getName())))));
		}
		return contents;
	}

	// ================================================================================ drop-box tickets

	@Override
	public Optional<DropBoxMetadata> findTicket(ProductMetadata product, String categoryCode) {
		if (product == null || product.getId() == null) {
			return Optional.empty();
		}
		// The category is compared null-safely. The last matching ticket in the store's order
		// wins.
		return store.findTickets(product).stream().filter(t -> Objects.equals(t.getAnnexType(), categoryCode))
				.reduce((first, second) -> second);
	}

	@Override
	public List<DropBoxMetadata> findTickets(Product product) {
		if (product == null || product.getId() == null) {
			return new ArrayList<>();
		}
		// Any other product is looked up by id; an unknown id gives an empty list.
		final ProductMetadata metadata = product instanceof ProductMetadata ? (ProductMetadata) product
				: store.findProduct(product.getId()).orElse(null);
		return metadata != null ? store.findTickets(metadata) : new ArrayList<>();
	}

	/** Stores the ticket of a category, replacing an earlier one of that category. */
	@Override
	public void saveTicket(ProductMetadata product, String categoryCode, String ticket) {
		if (product == null || product.getId() == null) {
			// The failure is unchecked because this method declares no exception.
			throw new PersistenceException("the case is not stored");
		}
		store.saveTicket(product, categoryCode, ticket);
	}

	@Override
	public void deleteTicket(DropBoxMetadata ticket) {
		store.deleteTicket(ticket);
	}

	// ======================================================================================= helpers

	private static byte[] serialize(FormModel model) throws Exception {
		// The initial 32 KiB buffer grows as needed.
		final ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
		model.write(out);
		return out.toByteArray();
	}

	private static String mimeType(byte[] content) {
		try {
			return new com.calbetra.services.C.MimeTypeDetector().detect(content);
		} catch (Exception e) {
			// Any detection failure gives the BIN type.
			return com.calbetra.services.C.FileType.BIN.getMimeType();
		}
	}

	/**
	 * Null and blank strings both become null.
	 */
	private static String blankToNull(String value) {
		return value != null && !value.isBlank() ? value : null;
	}

	/** The translation of the UI (when there is one), else the fallback text. */
	private String translate(String key, String fallback, Object... params) {
		try {
			final UI ui = UI.getCurrent();
			if (ui != null) {
				final String text = ui.getTranslation(key, params);
				// A text that contains the key counts as no translation.
				if (text != null && !text.isBlank() && !text.contains(key)) {
					return text;
				}
			}
		} catch (Exception e) {
			// no translations
		}
		return fallback;
	}

	/**
	 * Webtop mode: writes the case file {@code <location>/<name>} of a stored case. The model is
	 * the given one, else the open model or the stored one. A failure is logged only (the database
	 * holds the case).
	 */
	private void writeCaseFile(ProductMetadata metadata, byte[] model) {
		// Skipped in web mode and for cases without location or name.
		if (isWebMode() || !metadata.getLocation().isPresent() || metadata.getName() == null) {
			return;
		}
		try {
			final Path target = Paths.get(metadata.getLocation().get(), metadata.getName());
			// The stored version supplies the artifacts and annexes, falling back to the given
			// metadata when the case is no longer found.
			final ProductMetadata stored = store.findProduct(metadata.getId()).orElse(metadata);
			byte[] modelBytes = model;
			// Model source order: the given bytes, then the open model when this is the open case,
			// then the stored model artifact.
			if (modelBytes == null && currentProduct != null && metadata.getId().equals(currentProduct.getMetadata().getId())) {
				modelBytes = serialize(currentProduct.getFormModel());
			}
			if (modelBytes == null && stored.getProductBinArtifact() != null) {
				modelBytes = store.readArtifactContent(stored.getProductBinArtifact().getId()).orElse(null);
			}
			// Without any model no case file is written.
			if (modelBytes == null) {
				return;
			}
			final List<Map.Entry<ProductArtifact, byte[]>> artifacts = new ArrayList<>();
			final List<ProductArtifact> all = new ArrayList<>();
			all.addAll(stored.getReceiptArtifacts());
			all.addAll(stored.getProductPdfArtifacts());
			all.addAll(stored.getCalculationArtifacts());
			for (final ProductArtifact artifact : all) {
				store.readArtifactContent(artifact.getId())
						.ifPresent(bytes -> artifacts.add(new java.util.AbstractMap.SimpleImmutableEntry<>(artifact, bytes)));
			}
			final List<AnnexContent> annexes = new ArrayList<>();
			for (final AnnexMetadata annex : store.findAnnexes(stored)) {
				store.readAnnexContent(annex.getId()).ifPresent(bytes -> annexes.add(new AnnexContent(annex, bytes)));
			}
			// Missing parent folders are created first.
			Files.createDirectories(target.toAbsolutePath().getParent());
			// The archive is written to a sibling such as Demo.tmp and then moved over the target,
			// so a write that fails part way never replaces an existing case file.
			final Path temporary = target.resolveSibling(target.getFileName() + ".tmp");
			try (OutputStream out = Files.newOutputStream(temporary)) {
				CaseArchive.write(out, stored, modelBytes, artifacts, annexes);
			}
			Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			getLogger().log(Level.WARNING, String.format("%s#writeCaseFile: cannot write the case file of %s",
					getClass().getSimpleName(), metadata), e);
		}
	}

	/** Webtop mode: deletes the case file {@code <location>/<name>} of a deleted case. */
	private void deleteCaseFile(ProductMetadata metadata) {
		if (isWebMode() || !metadata.getLocation().isPresent() || metadata.getName() == null) {
			return;
		}
		try {
			final Path file = Paths.get(metadata.getLocation().get(), metadata.getName());
			// Only a file whose bytes are a case archive is deleted, so another file that happens
			// to have the case's name stays.
			if (Files.isRegularFile(file) && CaseArchive.isCaseArchive(Files.readAllBytes(file))) {
				Files.delete(file);
			}
		} catch (Exception e) {
			getLogger().log(Level.WARNING, String.format("%s#deleteCaseFile: cannot delete the case file of %s",
					getClass().getSimpleName(), metadata), e);
		}
	}

	private void deleteRecursively(Path folder) {
		try {
			if (Files.exists(folder)) {
				try (Stream<Path> paths = Files.walk(folder)) {
					// Reverse order puts children before their folder, so each folder is empty
					// when it is deleted.
					for (final Path p : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
						Files.deleteIfExists(p);
					}
				}
			}
		} catch (Exception e) {
			// Cleanup failures are only logged, so they never hide the result of the import.
			getLogger().log(Level.WARNING,
					String.format("%s#cleanUp: cannot delete %s", getClass().getSimpleName(), folder), e);
		}
	}
}
