/*
 * Stores users, cases (PRODUCT rows), their artifacts, annexes and drop-box tickets in an embedded
 * H2 database through one JDBC connection that init opens and close releases. Every data method
 * wraps its SQL in a Work and passes it to execute, which is synchronized on the provider, so
 * statements from different threads never interleave on the shared connection;
 * executeInTransaction adds commit and rollback around several statements. Each writing method
 * checks first for a read-only database and fails before any SQL runs. Metadata objects passed in
 * are updated in place with generated ids, sizes and artifact lists. init has to succeed before
 * any other call, or execute reports that the database is not open.
 */
package com.calbetra.persistence;

import com.calbetra.services.data.AnnexContent;
import com.calbetra.services.data.AnnexMetadata;
import com.calbetra.services.data.CalculationArtifactMetadata;
import com.calbetra.services.data.DropBoxMetadata;
import com.calbetra.services.data.ProductArtifact;
import com.calbetra.services.data.ProductBinArtifactMetadata;
import com.calbetra.services.data.ProductMetadata;
import com.calbetra.services.data.ProductPdfArtifactMetadata;
import com.calbetra.services.data.ReceiptArtifactMetadata;
import com.calbetra.services.data.UserMetadata;
import com.calbetra.services.data.UserPreferences;
import com.calbetra.services.logging.Loggable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The case database: an embedded H2 file database.
 * <p>
 * Properties of {@link #init(Properties)}:
 * <ul>
 * <li>{@code filePath}: the database location, e.g. {@code <user.data>/.lujp2021.db}. It is a folder
 * that holds the H2 file {@code lujp.mv.db}, so that the path itself exists once the database was
 * created (the session listener looks for it);</li>
 * <li>{@code user}, {@code password}: the database credentials;</li>
 * <li>{@code readOnly}: {@code true} opens an existing database read-only (the previous year's) and
 * never creates one.</li>
 * </ul>
 * A read-write database gets the schema of {@code schema.sql} (next to this class) when it is
 * missing. One connection is kept; units of work run one at a time.
 */
public class FilePersistenceProvider implements PersistenceProvider<Connection>, Loggable {

	private static final long serialVersionUID = 1L;

	/** The name of the H2 database inside the {@code filePath} folder. */
	public static final String DATABASE_NAME = "lujp";

	/**
	 * Written into SCHEMA_INFO only when that table is empty; a database that already has a row
	 * keeps its stored version.
	 */
	private static final int SCHEMA_VERSION = 1;

	/**
	 * Transient: a deserialized provider has no connection and has to be initialized again.
	 */
	private transient Connection connection;

	private boolean readOnly;

	/**
	 * Kept for the log messages of init and close.
	 */
	private String url;

	private String user;

	private String password;

	/**
	 * A second call while open is refused. readOnly defaults to false and user and password to
	 * empty strings; a missing or blank filePath is rejected before anything is touched.
	 */
	@Override
	public synchronized void init(Properties properties) throws PersistenceException {
		if (connection != null) {
			throw new PersistenceException("the database is already open");
		}
		final String filePath = properties.getProperty("filePath");
		if (filePath == null || filePath.isBlank()) {
			throw new PersistenceException("no database file path (property filePath)");
		}
		this.readOnly = Boolean.parseBoolean(properties.getProperty("readOnly", "false"));
		this.user = properties.getProperty("user", "");
		this.password = properties.getProperty("password", "");
		final Path folder = Paths.get(filePath).toAbsolutePath();
		try {
			// Read-only needs the folder to exist already; read-write creates it with any missing
			// parents. The PersistenceException is rethrown as is so its message is not wrapped.
			if (readOnly) {
				if (!Files.isDirectory(folder)) {
					throw new PersistenceException(String.format("no database at %s", folder));
				}
			} else {
				Files.createDirectories(folder);
			}
		} catch (PersistenceException e) {
			throw e;
		} catch (Exception e) {
			throw new PersistenceException(String.format("cannot create the database folder %s", folder), e);
		}
		// Backslashes become forward slashes for the JDBC URL: a folder C:\data\.lujp2021.db gives
		// C:/data/.lujp2021.db/lujp, to which H2 adds its file suffix.
		final String databasePath = folder.resolve(DATABASE_NAME).toString().replace('\\', '/');
		// IFEXISTS=TRUE makes H2 refuse to create a missing database and ACCESS_MODE_DATA=r opens
		// the data read-only.
		this.url = readOnly
				? String.format("jdbc:h2:file:%s;IFEXISTS=TRUE;ACCESS_MODE_DATA=r", databasePath)
				: String.format("jdbc:h2:file:%s", databasePath);
		try {
			Class.forName("org.h2.Driver");
			connection = DriverManager.getConnection(url, user, password);
			// Auto-commit is the normal mode; only executeInTransaction switches it off, and only
			// for the length of one unit of work.
			connection.setAutoCommit(true);
			if (!readOnly) {
				createSchema(connection);
			}
		} catch (PersistenceException e) {
			// A half-opened connection is closed and reset to null, so init can be called again
			// after a failure.
			closeQuietly();
			throw e;
		} catch (Exception e) {
			closeQuietly();
			throw new PersistenceException(String.format("cannot open the database %s", url), e);
		}
		getLogger().log(Level.INFO, String.format("%s#init: opened %s", getClass().getSimpleName(), url));
	}

	@Override
	public synchronized void close() {
		// Does nothing when not open, so repeated calls are harmless.
		if (connection != null) {
			closeQuietly();
			getLogger().log(Level.INFO, String.format("%s#close: closed %s", getClass().getSimpleName(), url));
		}
	}

	/**
	 * Close errors are only logged; the connection is dropped in every case.
	 */
	private void closeQuietly() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			getLogger().log(Level.WARNING, String.format("%s#close: %s", getClass().getSimpleName(), url), e);
		}
		connection = null;
	}

	@Override
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * A PersistenceException from the work passes through unchanged, keeping messages such as "no
	 * user ..."; any other exception, including SQLException, is wrapped with its message.
	 */
	@Override
	public synchronized <R> R execute(Work<Connection, R> work) throws PersistenceException {
		if (connection == null) {
			throw new PersistenceException("the database is not open");
		}
		try {
			return work.run(connection);
		} catch (PersistenceException e) {
			throw e;
		} catch (Exception e) {
			throw new PersistenceException(String.format("database operation failed: %s", e.getMessage()), e);
		}
	}

	/** Runs the work in one transaction; it is rolled back when the work fails. */
	public synchronized <R> R executeInTransaction(Work<Connection, R> work) throws PersistenceException {
		// Re-entering the synchronized execute from here works because Java monitors are
		// reentrant. A failing work is rolled back and rethrown, so execute then wraps it; the
		// finally block restores auto-commit so later single statements commit at once.
		checkWritable();
		return execute(con -> {
			con.setAutoCommit(false);
			try {
				final R result = work.run(con);
				con.commit();
				return result;
			} catch (Exception e) {
				con.rollback();
				throw e;
			} finally {
				con.setAutoCommit(true);
			}
		});
	}

	/**
	 * PersistenceException is unchecked here, since this method declares nothing.
	 */
	private void checkWritable() {
		if (readOnly) {
			throw new PersistenceException("the database is read-only");
		}
	}

	/**
	 * Runs the script from this class's package, skipping blank and "--" lines and executing a
	 * statement each time a line ends in ';', sent without its last ';'. The script runs on every
	 * read-write open, so its statements have to succeed against an existing schema as well.
	 */
	private void createSchema(Connection con) throws Exception {
		try (InputStream in = FilePersistenceProvider.class.getResourceAsStream("schema.sql")) {
			if (in == null) {
				throw new PersistenceException("schema.sql is missing");
			}
			final StringBuilder statement = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
					Statement st = con.createStatement()) {
				String line;
				while ((line = reader.readLine()) != null) {
					final String trimmed = line.trim();
					if (trimmed.isEmpty() || trimmed.startsWith("--")) {
						continue;
					}
					statement.append(line).append('\n');
					if (trimmed.endsWith(";")) {
						st.execute(statement.substring(0, statement.lastIndexOf(";")));
						statement.setLength(0);
					}
				}
			}
		}
		// Relies on the script creating SCHEMA_INFO; the version row is inserted only into an
		// empty table.
		try (PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM SCHEMA_INFO");
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			if (rs.getInt(1) == 0) {
				try (PreparedStatement insert = con.prepareStatement("INSERT INTO SCHEMA_INFO (SCHEMA_VERSION) VALUES (?)")) {
					insert.setInt(1, SCHEMA_VERSION);
					insert.executeUpdate();
				}
			}
		}
	}

	// ---------------------------------------------------------------------------------------- users

	private static final String USER_COLUMNS = "ID, USER_NAME, CREATION_DATE, LAST_ACCESS_DATE, PRODUCT_STORAGE_LOCATION, "
			+ "DEFAULT_LOCATION_NAME, USE_PROXY, PROXY_HOST, PROXY_PORT";

	/** The user with the given name. */
	public Optional<UserMetadata> findUser(String userName) {
		// Only the first matching row is read.
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement("SELECT " + USER_COLUMNS + " FROM APP_USER WHERE USER_NAME = ?")) {
				ps.setString(1, userName);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? Optional.of(readUser(rs)) : Optional.<UserMetadata>empty();
				}
			}
		});
	}

	/** Stores a new user; its id is set. */
	public UserMetadata insertUser(UserMetadata userMetadata) {
		// The new id comes from the generated key and is set on the object passed in, which is
		// also returned.
		checkWritable();
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement(
					"INSERT INTO APP_USER (USER_NAME, CREATION_DATE, LAST_ACCESS_DATE, PRODUCT_STORAGE_LOCATION, "
							+ "DEFAULT_LOCATION_NAME, USE_PROXY, PROXY_HOST, PROXY_PORT) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
					Statement.RETURN_GENERATED_KEYS)) {
				setUserValues(ps, userMetadata);
				ps.executeUpdate();
				userMetadata.setId(generatedKey(ps));
				return userMetadata;
			}
		});
	}

	/** Stores the dates and preferences of a stored user. */
	public void updateUser(UserMetadata userMetadata) {
		// Zero updated rows means the id is unknown and raises a PersistenceException with the
		// user name.
		checkWritable();
		execute(con -> {
			try (PreparedStatement ps = con.prepareStatement(
					"UPDATE APP_USER SET USER_NAME = ?, CREATION_DATE = ?, LAST_ACCESS_DATE = ?, PRODUCT_STORAGE_LOCATION = ?, "
							+ "DEFAULT_LOCATION_NAME = ?, USE_PROXY = ?, PROXY_HOST = ?, PROXY_PORT = ? WHERE ID = ?")) {
				setUserValues(ps, userMetadata);
				ps.setLong(9, userMetadata.getId());
				if (ps.executeUpdate() != 1) {
					throw new PersistenceException(String.format("no user %s", userMetadata.getUserName()));
				}
				return null;
			}
		});
	}

	/**
	 * Fills parameters 1 to 8 in the column order of the INSERT and UPDATE statements; updateUser
	 * binds the id at 9. The preferences object is dereferenced, so it must not be null. A null
	 * proxy port is stored as SQL NULL.
	 */
	private static void setUserValues(PreparedStatement ps, UserMetadata u) throws SQLException {
		final UserPreferences p = u.getUserPreferences();
		ps.setString(1, u.getUserName());
		setDate(ps, 2, u.getCreationDate());
		setDate(ps, 3, u.getLastAccessDate());
		ps.setString(4, p.getProductStorageLocation());
		ps.setString(5, p.getDefaultProductStorageLocationName());
		ps.setBoolean(6, p.isUseProxy());
		ps.setString(7, p.getProxyHost());
		if (p.getProxyPort() != null) {
			ps.setInt(8, p.getProxyPort());
		} else {
			ps.setNull(8, Types.INTEGER);
		}
	}

	private static UserMetadata readUser(ResultSet rs) throws SQLException {
		final UserMetadata u = new UserMetadata();
		u.setId(rs.getLong("ID"));
		u.setUserName(rs.getString("USER_NAME"));
		u.setCreationDate(rs.getObject("CREATION_DATE", OffsetDateTime.class));
		u.setLastAccessDate(rs.getObject("LAST_ACCESS_DATE", OffsetDateTime.class));
		final UserPreferences p = new UserPreferences();
		p.setProductStorageLocation(rs.getString("PRODUCT_STORAGE_LOCATION"));
		p.setDefaultProductStorageLocationName(rs.getString("DEFAULT_LOCATION_NAME"));
		p.setUseProxy(rs.getBoolean("USE_PROXY"));
		p.setProxyHost(rs.getString("PROXY_HOST"));
		// getInt returns 0 for NULL, so wasNull is needed for a missing port to read back as null
		// instead of 0.
		final int port = rs.getInt("PROXY_PORT");
		p.setProxyPort(rs.wasNull() ? null : port);
		u.setUserPreferences(p);
		return u;
	}

	// ------------------------------------------------------------------------------------- products

	private static final String PRODUCT_COLUMNS = "ID, USER_ID, NAME, LOCATION, META_VERSION, FROM_IMPORT, PRODUCT_OWNER, "
			+ "PRODUCT_IDENTIFIER, PRODUCT_SUBTYPE, PRODUCT_YEAR, PRODUCT_STATUS, SUBMISSION_DATE, CREATION_DATE, "
			+ "LAST_CHANGE_DATE, LAST_CHANGE_USER, REMARKS";

	/** The cases of a user (all cases when the user id is null), each with its artifact list. */
	public List<ProductMetadata> findProducts(Long userId) {
		// A null user id drops the WHERE clause and returns every case, ordered by id.
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement("SELECT " + PRODUCT_COLUMNS + " FROM PRODUCT"
					+ (userId != null ? " WHERE USER_ID = ?" : "") + " ORDER BY ID")) {
				if (userId != null) {
					ps.setLong(1, userId);
				}
				return readProducts(con, ps);
			}
		});
	}

	/** The case with the given id, with its artifact list. */
	public Optional<ProductMetadata> findProduct(long productId) {
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement("SELECT " + PRODUCT_COLUMNS + " FROM PRODUCT WHERE ID = ?")) {
				ps.setLong(1, productId);
				return readProducts(con, ps).stream().findFirst();
			}
		});
	}

	/** The case with the given name in the given location (null: a case without location). */
	public Optional<ProductMetadata> findProduct(String name, String location) {
		// IS NOT DISTINCT FROM also matches NULL with NULL, so a null location finds cases stored
		// without one, which '=' would never match.
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement("SELECT " + PRODUCT_COLUMNS
					+ " FROM PRODUCT WHERE NAME = ? AND LOCATION IS NOT DISTINCT FROM ? ORDER BY ID")) {
				ps.setString(1, name);
				ps.setString(2, location);
				return readProducts(con, ps).stream().findFirst();
			}
		});
	}

	/**
	 * Two queries: the cases, keyed by id in result order, then one IN query for all their
	 * artifacts without content, each attached to its case oldest first. Three cases give "IN (?,
	 * ?, ?)".
	 */
	private List<ProductMetadata> readProducts(Connection con, PreparedStatement ps) throws SQLException {
		final Map<Long, ProductMetadata> products = new LinkedHashMap<>();
		try (ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				final ProductMetadata p = readProduct(rs);
				products.put(p.getId(), p);
			}
		}
		if (!products.isEmpty()) {
			// the artifact lists (without content) of all these cases in one query
			final StringBuilder sql = new StringBuilder(
					"SELECT ID, PRODUCT_ID, KIND, MIME_TYPE, CREATION_DATE, CONTENT_SIZE FROM PRODUCT_ARTIFACT WHERE PRODUCT_ID IN (");
			for (int i = 0; i < products.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append(") ORDER BY CREATION_DATE, ID");
			try (PreparedStatement aps = con.prepareStatement(sql.toString())) {
				int i = 1;
				for (final Long id : products.keySet()) {
					aps.setLong(i++, id);
				}
				try (ResultSet rs = aps.executeQuery()) {
					while (rs.next()) {
						final ProductArtifact artifact = newArtifact(rs.getString("KIND"));
						artifact.setId(rs.getLong("ID"));
						artifact.setMimeType(rs.getString("MIME_TYPE"));
						artifact.setCreationDate(rs.getObject("CREATION_DATE", OffsetDateTime.class));
						final long size = rs.getLong("CONTENT_SIZE");
						artifact.setSize(rs.wasNull() ? null : size);
						// The artifact's case is always among the keys, because the IN list holds
						// exactly those ids.
						products.get(rs.getLong("PRODUCT_ID")).addArtifact(artifact);
					}
				}
			}
		}
		return new ArrayList<>(products.values());
	}

	/**
	 * The stored KIND string picks the metadata class; an unknown kind aborts the whole read with
	 * a PersistenceException.
	 */
	private static ProductArtifact newArtifact(String kind) {
		switch (kind) {
		case ProductBinArtifactMetadata.KIND:
			return new ProductBinArtifactMetadata();
		case ReceiptArtifactMetadata.KIND:
			return new ReceiptArtifactMetadata();
		case ProductPdfArtifactMetadata.KIND:
			return new ProductPdfArtifactMetadata();
		case CalculationArtifactMetadata.KIND:
			return new CalculationArtifactMetadata();
		default:
			throw new PersistenceException(String.format("unknown artifact kind %s", kind));
		}
	}

	private static ProductMetadata readProduct(ResultSet rs) throws SQLException {
		final ProductMetadata p = new ProductMetadata();
		p.setId(rs.getLong("ID"));
		p.setName(rs.getString("NAME"));
		p.setLocation(rs.getString("LOCATION"));
		p.setMetaVersion(rs.getString("META_VERSION"));
		// wasNull turns a NULL flag or year into null instead of false or 0.
		final boolean fromImport = rs.getBoolean("FROM_IMPORT");
		p.setFromImport(rs.wasNull() ? null : fromImport);
		p.setProductOwner(rs.getString("PRODUCT_OWNER"));
		p.setProductIdentifier(rs.getString("PRODUCT_IDENTIFIER"));
		p.setProductSubtype(rs.getString("PRODUCT_SUBTYPE"));
		final int year = rs.getInt("PRODUCT_YEAR");
		p.setProductYear(rs.wasNull() ? null : year);
		p.setProductStatus(rs.getString("PRODUCT_STATUS"));
		p.setSubmissionDate(rs.getObject("SUBMISSION_DATE", OffsetDateTime.class));
		p.setCreationDate(rs.getObject("CREATION_DATE", OffsetDateTime.class));
		p.setLastChangeDate(rs.getObject("LAST_CHANGE_DATE", OffsetDateTime.class));
		p.setLastChangeUser(rs.getString("LAST_CHANGE_USER"));
		p.setRemarks(rs.getString("REMARKS"));
		return p;
	}

	/** Stores the metadata values (not the artifacts) of a case in the statement from index 1 on. */
	private static int setProductValues(PreparedStatement ps, ProductMetadata p) throws SQLException {
		// Returns the last index used, 14, so callers bind USER_ID or ID at 15. The order here
		// must match the column lists of both the INSERT and the UPDATE.
		ps.setString(1, p.getName());
		ps.setString(2, p.getLocation().orElse(null));
		ps.setString(3, p.getMetaVersion());
		if (p.isFromImport() != null) {
			ps.setBoolean(4, p.isFromImport());
		} else {
			ps.setNull(4, Types.BOOLEAN);
		}
		ps.setString(5, p.getProductOwner());
		ps.setString(6, p.getProductIdentifier());
		ps.setString(7, p.getProductSubtype());
		if (p.getProductYearAsInteger() != null) {
			ps.setInt(8, p.getProductYearAsInteger());
		} else {
			ps.setNull(8, Types.INTEGER);
		}
		ps.setString(9, p.getProductStatus());
		setDate(ps, 10, p.getSubmissionDate());
		setDate(ps, 11, p.getCreationDate());
		setDate(ps, 12, p.getLastChangeDate());
		ps.setString(13, p.getLastChangeUser());
		ps.setString(14, p.getRemarks());
		return 14;
	}

	/**
	 * Stores a new case of the user with its form model, artifacts and annexes in one transaction;
	 * the ids of the metadata objects are set and the artifacts are added to the case's lists.
	 */
	public ProductMetadata insertProduct(long userId, ProductMetadata product, byte[] model,
			List<Map.Entry<ProductArtifact, byte[]>> artifacts, List<AnnexContent> annexes) {
		// One transaction: case row, then the model as the binary artifact, then the given
		// artifacts, then the annexes; any failure rolls back all of them. The artifact list is
		// cleared first so it ends up holding exactly what was stored; the model's creation date
		// is the case's, or now when that is null.
		return executeInTransaction(con -> {
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO PRODUCT (NAME, LOCATION, META_VERSION, FROM_IMPORT, "
					+ "PRODUCT_OWNER, PRODUCT_IDENTIFIER, PRODUCT_SUBTYPE, PRODUCT_YEAR, PRODUCT_STATUS, SUBMISSION_DATE, "
					+ "CREATION_DATE, LAST_CHANGE_DATE, LAST_CHANGE_USER, REMARKS, USER_ID) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
				final int last = setProductValues(ps, product);
				ps.setLong(last + 1, userId);
				ps.executeUpdate();
				product.setId(generatedKey(ps));
			}
			product.clearArtifacts();
			final ProductBinArtifactMetadata bin = new ProductBinArtifactMetadata();
			bin.setMimeType("application/octet-stream");
			bin.setCreationDate(product.getCreationDate() != null ? product.getCreationDate() : OffsetDateTime.now());
			insertArtifact(con, product, bin, model);
			if (artifacts != null) {
				for (final Map.Entry<ProductArtifact, byte[]> artifact : artifacts) {
					insertArtifact(con, product, artifact.getKey(), artifact.getValue());
				}
			}
			if (annexes != null) {
				for (final AnnexContent annex : annexes) {
					// The annex is linked to the new case first because insertAnnex reads the case
					// id from the annex.
					annex.getAnnexMetadata().setProduct(product);
					insertAnnex(con, annex.getAnnexMetadata(), annex.getContent());
				}
			}
			return product;
		});
	}

	/** Stores the metadata values of a stored case. */
	public void updateProduct(ProductMetadata product) {
		checkWritable();
		execute(con -> {
			updateProduct(con, product);
			return null;
		});
	}

	/** Stores the metadata and the form model of a stored case in one transaction. */
	public void updateProduct(ProductMetadata product, byte[] model) {
		// Overwrites the content of the case's binary model artifact; when no such row exists, one
		// is inserted, so the case ends up with a model artifact either way. The model array must
		// not be null since its length is stored.
		executeInTransaction(con -> {
			updateProduct(con, product);
			try (PreparedStatement ps = con.prepareStatement(
					"UPDATE PRODUCT_ARTIFACT SET CONTENT = ?, CONTENT_SIZE = ? WHERE PRODUCT_ID = ? AND KIND = ?")) {
				ps.setBytes(1, model);
				ps.setLong(2, model.length);
				ps.setLong(3, product.getId());
				ps.setString(4, ProductBinArtifactMetadata.KIND);
				if (ps.executeUpdate() == 0) {
					final ProductBinArtifactMetadata bin = new ProductBinArtifactMetadata();
					bin.setMimeType("application/octet-stream");
					bin.setCreationDate(OffsetDateTime.now());
					insertArtifact(con, product, bin, model);
				}
			}
			return null;
		});
	}

	/**
	 * Binds the case id after the 14 metadata values; any count other than one updated row raises
	 * a PersistenceException with the case name.
	 */
	private static void updateProduct(Connection con, ProductMetadata product) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("UPDATE PRODUCT SET NAME = ?, LOCATION = ?, META_VERSION = ?, "
				+ "FROM_IMPORT = ?, PRODUCT_OWNER = ?, PRODUCT_IDENTIFIER = ?, PRODUCT_SUBTYPE = ?, PRODUCT_YEAR = ?, "
				+ "PRODUCT_STATUS = ?, SUBMISSION_DATE = ?, CREATION_DATE = ?, LAST_CHANGE_DATE = ?, LAST_CHANGE_USER = ?, "
				+ "REMARKS = ? WHERE ID = ?")) {
			final int last = setProductValues(ps, product);
			ps.setLong(last + 1, product.getId());
			if (ps.executeUpdate() != 1) {
				throw new PersistenceException(String.format("no case %s", product.getName()));
			}
		}
	}

	/** Deletes a case with its artifacts, annexes and tickets. */
	public void deleteProduct(long productId) {
		// Rows that reference the case are deleted before the case row itself, all in one
		// transaction; an unknown id deletes nothing and raises no error.
		executeInTransaction(con -> {
			for (final String table : new String[] { "DROPBOX_TICKET", "ANNEX", "PRODUCT_ARTIFACT" }) {
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE PRODUCT_ID = ?")) {
					ps.setLong(1, productId);
					ps.executeUpdate();
				}
			}
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM PRODUCT WHERE ID = ?")) {
				ps.setLong(1, productId);
				ps.executeUpdate();
			}
			return null;
		});
	}

	// ------------------------------------------------------------------------------------ artifacts

	/** Stores an artifact of a stored case; its id is set and it is added to the case's list. */
	public void insertArtifact(ProductMetadata product, ProductArtifact artifact, byte[] content) {
		checkWritable();
		execute(con -> {
			insertArtifact(con, product, artifact, content);
			return null;
		});
	}

	/**
	 * A missing creation date becomes now. After the insert, the generated id and the content
	 * length are set and the artifact is appended to the case's list; content must not be null.
	 */
	private static void insertArtifact(Connection con, ProductMetadata product, ProductArtifact artifact, byte[] content)
			throws SQLException {
		if (artifact.getCreationDate() == null) {
			artifact.setCreationDate(OffsetDateTime.now());
		}
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO PRODUCT_ARTIFACT (PRODUCT_ID, KIND, MIME_TYPE, "
				+ "CREATION_DATE, CONTENT_SIZE, CONTENT) VALUES (?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS)) {
			ps.setLong(1, product.getId());
			ps.setString(2, artifact.getKind());
			ps.setString(3, artifact.getMimeType());
			setDate(ps, 4, artifact.getCreationDate());
			ps.setLong(5, content.length);
			ps.setBytes(6, content);
			ps.executeUpdate();
			artifact.setId(generatedKey(ps));
		}
		artifact.setSize((long) content.length);
		product.addArtifact(artifact);
	}

	/** The bytes of a stored artifact. */
	public Optional<byte[]> readArtifactContent(long artifactId) {
		// Empty when no artifact has that id, and also when its content is NULL.
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement("SELECT CONTENT FROM PRODUCT_ARTIFACT WHERE ID = ?")) {
				ps.setLong(1, artifactId);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? Optional.ofNullable(rs.getBytes(1)) : Optional.<byte[]>empty();
				}
			}
		});
	}

	// -------------------------------------------------------------------------------------- annexes

	private static final String ANNEX_COLUMNS = "ID, PRODUCT_ID, NAME, CATEGORY_CODE, MIME_TYPE, SOURCE_TYPE, CONTENT_SIZE, "
			+ "CREATION_DATE, LAST_CHANGE_DATE";

	/** The annexes (without content) of a case, oldest first. */
	public List<AnnexMetadata> findAnnexes(ProductMetadata product) {
		// The annex list holds metadata only; content is read separately by id.
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement(
					"SELECT " + ANNEX_COLUMNS + " FROM ANNEX WHERE PRODUCT_ID = ? ORDER BY CREATION_DATE, ID")) {
				ps.setLong(1, product.getId());
				return readAnnexes(ps, product);
			}
		});
	}

	/** The annex of a case with the given name. */
	public Optional<AnnexMetadata> findAnnex(ProductMetadata product, String name) {
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement(
					"SELECT " + ANNEX_COLUMNS + " FROM ANNEX WHERE PRODUCT_ID = ? AND NAME = ? ORDER BY ID")) {
				ps.setLong(1, product.getId());
				ps.setString(2, name);
				return readAnnexes(ps, product).stream().findFirst();
			}
		});
	}

	/**
	 * Every annex read gets the product object passed in; CONTENT is never selected here.
	 */
	private static List<AnnexMetadata> readAnnexes(PreparedStatement ps, ProductMetadata product) throws SQLException {
		final List<AnnexMetadata> annexes = new ArrayList<>();
		try (ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				final AnnexMetadata a = new AnnexMetadata();
				a.setId(rs.getLong("ID"));
				a.setProduct(product);
				a.setName(rs.getString("NAME"));
				a.setType(rs.getString("CATEGORY_CODE"));
				a.setMimeType(rs.getString("MIME_TYPE"));
				a.setSource(rs.getString("SOURCE_TYPE"));
				a.setSize(rs.getLong("CONTENT_SIZE"));
				a.setCreationDate(rs.getObject("CREATION_DATE", OffsetDateTime.class));
				a.setLastChangeDate(rs.getObject("LAST_CHANGE_DATE", OffsetDateTime.class));
				annexes.add(a);
			}
		}
		return annexes;
	}

	/** Stores a new annex of its case; its id is set. */
	public void insertAnnex(AnnexMetadata annex, byte[] content) {
		checkWritable();
		execute(con -> {
			insertAnnex(con, annex, content);
			return null;
		});
	}

	/**
	 * Reads the case id from the annex's product; the size stored and the size set afterwards both
	 * come from the content length.
	 */
	private static void insertAnnex(Connection con, AnnexMetadata annex, byte[] content) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO ANNEX (PRODUCT_ID, NAME, CATEGORY_CODE, MIME_TYPE, "
				+ "SOURCE_TYPE, CONTENT_SIZE, CREATION_DATE, LAST_CHANGE_DATE, CONTENT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
				Statement.RETURN_GENERATED_KEYS)) {
			ps.setLong(1, annex.getProduct().getId());
			ps.setString(2, annex.getName());
			ps.setString(3, annex.getType());
			ps.setString(4, annex.getMimeType());
			ps.setString(5, annex.getSource());
			ps.setLong(6, content.length);
			setDate(ps, 7, annex.getCreationDate());
			setDate(ps, 8, annex.getLastChangeDate());
			ps.setBytes(9, content);
			ps.executeUpdate();
			annex.setId(generatedKey(ps));
		}
		annex.setSize(content.length);
	}

	/** Stores the name, category and change date of a stored annex. */
	public void updateAnnex(AnnexMetadata annex) {
		// MIME type and source are written as well; the creation date and content stay as they
		// are. No updated row raises a PersistenceException.
		checkWritable();
		execute(con -> {
			try (PreparedStatement ps = con.prepareStatement(
					"UPDATE ANNEX SET NAME = ?, CATEGORY_CODE = ?, MIME_TYPE = ?, SOURCE_TYPE = ?, LAST_CHANGE_DATE = ? WHERE ID = ?")) {
				ps.setString(1, annex.getName());
				ps.setString(2, annex.getType());
				ps.setString(3, annex.getMimeType());
				ps.setString(4, annex.getSource());
				setDate(ps, 5, annex.getLastChangeDate());
				ps.setLong(6, annex.getId());
				if (ps.executeUpdate() != 1) {
					throw new PersistenceException(String.format("no annex %s", annex.getName()));
				}
				return null;
			}
		});
	}

	/**
	 * Deletes by id; an unknown id is not an error.
	 */
	public void deleteAnnex(long annexId) {
		checkWritable();
		execute(con -> {
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM ANNEX WHERE ID = ?")) {
				ps.setLong(1, annexId);
				ps.executeUpdate();
				return null;
			}
		});
	}

	/** The bytes of a stored annex. */
	public Optional<byte[]> readAnnexContent(long annexId) {
		// Empty when no annex has that id, and also when its content is NULL.
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement("SELECT CONTENT FROM ANNEX WHERE ID = ?")) {
				ps.setLong(1, annexId);
				try (ResultSet rs = ps.executeQuery()) {
					return rs.next() ? Optional.ofNullable(rs.getBytes(1)) : Optional.<byte[]>empty();
				}
			}
		});
	}

	/** The number of annexes and their total size in bytes of a case. */
	public long[] countAnnexes(long productId) {
		// Returns {count, total bytes}; COALESCE gives 0 bytes for a case without annexes, where
		// SUM would be NULL.
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement(
					"SELECT COUNT(*), COALESCE(SUM(CONTENT_SIZE), 0) FROM ANNEX WHERE PRODUCT_ID = ?")) {
				ps.setLong(1, productId);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					return new long[] { rs.getLong(1), rs.getLong(2) };
				}
			}
		});
	}

	/** The number of annexes of a case per category code. */
	public Map<String, Integer> countAnnexesByCategory(long productId) {
		// Annexes without a category code are not counted; a code with no annexes has no entry in
		// the map.
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement(
					"SELECT CATEGORY_CODE, COUNT(*) FROM ANNEX WHERE PRODUCT_ID = ? AND CATEGORY_CODE IS NOT NULL "
							+ "GROUP BY CATEGORY_CODE ORDER BY CATEGORY_CODE")) {
				ps.setLong(1, productId);
				final Map<String, Integer> counts = new HashMap<>();
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						counts.put(rs.getString(1), rs.getInt(2));
					}
				}
				return counts;
			}
		});
	}

	// ---------------------------------------------------------------------------- drop-box tickets

	/** The drop-box tickets of a case, oldest first. */
	public List<DropBoxMetadata> findTickets(ProductMetadata product) {
		// Oldest first here means by id; the creation date is only read back.
		return execute(con -> {
			try (PreparedStatement ps = con.prepareStatement(
					"SELECT ID, ANNEX_TYPE, TICKET, CREATION_DATE FROM DROPBOX_TICKET WHERE PRODUCT_ID = ? ORDER BY ID")) {
				ps.setLong(1, product.getId());
				final List<DropBoxMetadata> tickets = new ArrayList<>();
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						final DropBoxMetadata t = new DropBoxMetadata();
						t.setId(rs.getLong("ID"));
						t.setProduct(product);
						t.setAnnexType(rs.getString("ANNEX_TYPE"));
						t.setTicket(rs.getString("TICKET"));
						t.setCreationDate(rs.getObject("CREATION_DATE", OffsetDateTime.class));
						tickets.add(t);
					}
				}
				return tickets;
			}
		});
	}

	/** Stores the ticket of a category of a case, replacing an earlier ticket of that category. */
	public DropBoxMetadata saveTicket(ProductMetadata product, String annexType, String ticket) {
		// Delete and insert run in one transaction, so this method leaves at most one ticket per
		// case and category. The returned object carries the new id and the current time as its
		// creation date.
		return executeInTransaction(con -> {
			try (PreparedStatement ps = con.prepareStatement("DELETE FROM DROPBOX_TICKET WHERE PRODUCT_ID = ? AND ANNEX_TYPE = ?")) {
				ps.setLong(1, product.getId());
				ps.setString(2, annexType);
				ps.executeUpdate();
			}
			final DropBoxMetadata t = new DropBoxMetadata();
			t.setProduct(product);
			t.setAnnexType(annexType);
			t.setTicket(ticket);
			t.setCreationDate(OffsetDateTime.now());
			try (PreparedStatement ps = con.prepareStatement(
					"INSERT INTO DROPBOX_TICKET (PRODUCT_ID, ANNEX_TYPE, TICKET, CREATION_DATE) VALUES (?, ?, ?, ?)",
					Statement.RETURN_GENERATED_KEYS)) {
				ps.setLong(1, product.getId());
				ps.setString(2, annexType);
				ps.setString(3, ticket);
				setDate(ps, 4, t.getCreationDate());
				ps.executeUpdate();
				t.setId(generatedKey(ps));
			}
			return t;
		});
	}

	/** Deletes a ticket (by id, or else by case, category and ticket). */
	public void deleteTicket(DropBoxMetadata ticket) {
		// By id when one is set; otherwise by case id, category and ticket text. A ticket with
		// neither an id nor a stored case deletes nothing.
		checkWritable();
		execute(con -> {
			if (ticket.getId() != null) {
				try (PreparedStatement ps = con.prepareStatement("DELETE FROM DROPBOX_TICKET WHERE ID = ?")) {
					ps.setLong(1, ticket.getId());
					ps.executeUpdate();
				}
			} else if (ticket.getProduct() != null && ticket.getProduct().getId() != null) {
				try (PreparedStatement ps = con.prepareStatement(
						"DELETE FROM DROPBOX_TICKET WHERE PRODUCT_ID = ? AND ANNEX_TYPE = ? AND TICKET = ?")) {
					ps.setLong(1, ticket.getProduct().getId());
					ps.setString(2, ticket.getAnnexType());
					ps.setString(3, ticket.getTicket());
					ps.executeUpdate();
				}
			}
			return null;
		});
	}

	// -------------------------------------------------------------------------------------- helpers

	private static void setDate(PreparedStatement ps, int index, OffsetDateTime date) throws SQLException {
		// Non-null dates are bound as OffsetDateTime through setObject; null dates as a typed NULL
		// of TIMESTAMP WITH TIME ZONE.
		if (date != null) {
			ps.setObject(index, date);
		} else {
			ps.setNull(index, Types.TIMESTAMP_WITH_TIMEZONE);
		}
	}

	/**
	 * Reads the first generated column as a long; no generated row raises a PersistenceException.
	 */
	private static long generatedKey(PreparedStatement ps) throws SQLException {
		try (ResultSet keys = ps.getGeneratedKeys()) {
			if (!keys.next()) {
				throw new PersistenceException("no generated key");
			}
			return keys.getLong(1);
		}
	}
}
