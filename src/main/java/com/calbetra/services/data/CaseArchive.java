package com.calbetra.services.data;

import com.calbetra.build.BuildInfo;
import com.calbetra.services.ApplicationService;
import com.calbetra.services.ApplicationServiceException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The case file (extension {@code taxcase.filename.extension}, e.g. {@code .lujp2021}): a ZIP
 * archive with
 * <ul>
 * <li>{@code metadata.properties}: {@code format=lujp-case}, {@code formatVersion=1},
 * {@code applicationYear} (the tax period of the program that wrote it) and the case metadata
 * ({@code name}, {@code metaVersion}, {@code fromImport}, {@code productOwner},
 * {@code productIdentifier}, {@code productSubtype}, {@code productYear}, {@code productStatus},
 * {@code submissionDate}, {@code creationDate}, {@code lastChangeDate}, {@code lastChangeUser},
 * {@code remarks}; dates in ISO-8601 with offset);</li>
 * <li>{@code model.bin}: the form model as written by its {@code write(OutputStream)};</li>
 * <li>{@code artifacts.properties} with {@code artifact.<n>.kind} (RECEIPT, PDF, CALCULATION),
 * {@code .mimeType}, {@code .creationDate}, and the bytes in {@code artifacts/<n>.bin};</li>
 * <li>{@code annexes.properties} with {@code annex.<n>.name}, {@code .type} (category code),
 * {@code .mimeType}, {@code .source}, {@code .creationDate}, {@code .lastChangeDate}, and the bytes
 * in {@code annexes/<n>.bin}.</li>
 * </ul>
 * Property files are UTF-8. The location of a case is not stored (it is where the file lies).
 */
public final class CaseArchive {

	public static final String FORMAT = "lujp-case";

	public static final int FORMAT_VERSION = 1;

	public static final String METADATA_ENTRY = "metadata.properties";

	public static final String MODEL_ENTRY = "model.bin";

	public static final String ARTIFACTS_ENTRY = "artifacts.properties";

	public static final String ANNEXES_ENTRY = "annexes.properties";

	/** Stops unpacking archives that grow beyond this (1 GiB). */
	private static final long MAX_UNPACKED_SIZE = 1L << 30;

	private final Properties properties;

	private final ProductMetadata metadata;

	private final byte[] model;

	private final List<Map.Entry<ProductArtifact, byte[]>> artifacts;

	private final List<AnnexContent> annexes;

	/**
	 * Only read builds instances.
	 */
	private CaseArchive(Properties properties, ProductMetadata metadata, byte[] model,
			List<Map.Entry<ProductArtifact, byte[]>> artifacts, List<AnnexContent> annexes) {
		this.properties = properties;
		this.metadata = metadata;
		this.model = model;
		this.artifacts = artifacts;
		this.annexes = annexes;
	}

	/** The value of {@code format} (must be {@link #FORMAT}). */
	public String getFormat() {
		return properties.getProperty("format");
	}

	/** The value of {@code formatVersion}, or -1 when missing or not a number. */
	public int getFormatVersion() {
		try {
			// A missing key gives "", which fails to parse and yields -1; " 1 " parses as 1
			// because of the trim.
			return Integer.parseInt(properties.getProperty("formatVersion", "").trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The tax period of the program that wrote the archive. */
	public String getApplicationYear() {
		return properties.getProperty("applicationYear");
	}

	/** The case metadata (no id, no location, no artifacts). */
	public ProductMetadata getMetadata() {
		return metadata;
	}

	public byte[] getModel() {
		return model;
	}

	/** The receipts, declaration PDFs and calculations with their bytes. */
	public List<Map.Entry<ProductArtifact, byte[]>> getArtifacts() {
		return artifacts;
	}

	public List<AnnexContent> getAnnexes() {
		return annexes;
	}

	// ---------------------------------------------------------------------------------------- write

	/** Writes a case archive. */
	public static void write(OutputStream out, ProductMetadata product, byte[] model,
			List<? extends Map.Entry<? extends ProductArtifact, byte[]>> artifacts, List<AnnexContent> annexes)
			throws IOException {
		// Stamps the tax period of this build as applicationYear.
		write(out, BuildInfo.getProperty("tax.period"), product, model, artifacts, annexes);
	}

	/** Writes a case archive as the program of the given tax period writes it. */
	public static void write(OutputStream out, String applicationYear, ProductMetadata product, byte[] model,
			List<? extends Map.Entry<? extends ProductArtifact, byte[]>> artifacts, List<AnnexContent> annexes)
			throws IOException {
		// Entry names are UTF-8. The stream is finished, not closed, so the caller's stream stays
		// open and the caller closes it.
		final ZipOutputStream zip = new ZipOutputStream(out, StandardCharsets.UTF_8);
		final Properties meta = new Properties();
		meta.setProperty("format", FORMAT);
		meta.setProperty("formatVersion", String.valueOf(FORMAT_VERSION));
		// put skips null values, so absent fields leave no key and read back as null.
		put(meta, "applicationYear", applicationYear);
		put(meta, "applicationVersion", BuildInfo.getVersion());
		put(meta, "name", product.getName());
		put(meta, "metaVersion", product.getMetaVersion());
		put(meta, "fromImport", product.isFromImport());
		put(meta, "productOwner", product.getProductOwner());
		put(meta, "productIdentifier", product.getProductIdentifier());
		put(meta, "productSubtype", product.getProductSubtype());
		// Stored as a plain integer so integer() can parse it back.
		put(meta, "productYear", product.getProductYearAsInteger());
		put(meta, "productStatus", product.getProductStatus());
		put(meta, "submissionDate", product.getSubmissionDate());
		put(meta, "creationDate", product.getCreationDate());
		put(meta, "lastChangeDate", product.getLastChangeDate());
		put(meta, "lastChangeUser", product.getLastChangeUser());
		put(meta, "remarks", product.getRemarks());
		putProperties(zip, METADATA_ENTRY, meta);
		putEntry(zip, MODEL_ENTRY, model);

		final Properties artifactIndex = new Properties();
		// Numbers start at 0 without gaps; the reader stops at the first index without a kind, so
		// a gap would hide every later artifact.
		int n = 0;
		if (artifacts != null) {
			for (final Map.Entry<? extends ProductArtifact, byte[]> artifact : artifacts) {
				final String prefix = "artifact." + n + ".";
				final String file = "artifacts/" + n + ".bin";
				// The kind must be set, or the reader stops at this index.
				put(artifactIndex, prefix + "kind", artifact.getKey().getKind());
				put(artifactIndex, prefix + "mimeType", artifact.getKey().getMimeType());
				put(artifactIndex, prefix + "creationDate", artifact.getKey().getCreationDate());
				// The path of the bytes is recorded, so the reader takes it from the index rather
				// than rebuilding it.
				put(artifactIndex, prefix + "file", file);
				putEntry(zip, file, artifact.getValue());
				n++;
			}
		}
		// Written even when empty, so every archive holds both index files.
		putProperties(zip, ARTIFACTS_ENTRY, artifactIndex);

		final Properties annexIndex = new Properties();
		n = 0;
		if (annexes != null) {
			for (final AnnexContent annex : annexes) {
				final AnnexMetadata a = annex.getAnnexMetadata();
				final String prefix = "annex." + n + ".";
				final String file = "annexes/" + n + ".bin";
				// The name marks the annex as present on reading; without one the reader stops at
				// this index.
				put(annexIndex, prefix + "name", a.getName());
				put(annexIndex, prefix + "type", a.getType());
				put(annexIndex, prefix + "mimeType", a.getMimeType());
				put(annexIndex, prefix + "source", a.getSource());
				put(annexIndex, prefix + "creationDate", a.getCreationDate());
				put(annexIndex, prefix + "lastChangeDate", a.getLastChangeDate());
				put(annexIndex, prefix + "file", file);
				putEntry(zip, file, annex.getContent());
				n++;
			}
		}
		putProperties(zip, ANNEXES_ENTRY, annexIndex);
		// Writes the ZIP central directory; the archive is unreadable without it.
		zip.finish();
	}

	/**
	 * The case file of a stored case, read through the service: the open model when the case is
	 * open (with its unsaved changes), else the stored one, with all artifacts and annexes. This is
	 * what "save as" writes.
	 */
	public static byte[] write(ApplicationService service, ProductMetadata product) throws ApplicationServiceException {
		try {
			byte[] model = null;
			final Optional<CurrentProduct> current = service.getCurrentProduct();
			// Only the case open in this UI gives its live model with unsaved edits; a case
			// without id never matches.
			if (current.isPresent() && product.getId() != null
					&& product.getId().equals(current.get().getMetadata().getId())) {
				final ByteArrayOutputStream modelOut = new ByteArrayOutputStream(32 * 1024);
				current.get().getFormModel().write(modelOut);
				model = modelOut.toByteArray();
			} else if (product.getProductBinArtifact() != null) {
				model = service.readArtifactContent(product.getProductBinArtifact()).getContent();
			}
			// Neither an open nor a stored model: there is nothing to write.
			if (model == null) {
				throw new ApplicationServiceException(String.format("case %s has no model", product.getName()));
			}
			final List<Map.Entry<ProductArtifact, byte[]>> artifacts = new ArrayList<>();
			final List<ProductArtifact> all = new ArrayList<>();
			// This order (receipts, PDFs, calculations) sets the artifact numbers in the file.
			all.addAll(product.getReceiptArtifacts());
			all.addAll(product.getProductPdfArtifacts());
			all.addAll(product.getCalculationArtifacts());
			for (final ProductArtifact artifact : all) {
				artifacts.add(new AbstractMap.SimpleImmutableEntry<>(artifact, service.readArtifactContent(artifact).getContent()));
			}
			final List<AnnexContent> annexes = new ArrayList<>();
			for (final AnnexMetadata annex : (Iterable<AnnexMetadata>) service
					.getAnnexes(0, Integer.MAX_VALUE, new AnnexMetadataFilter(product), null)::iterator) {
				annexes.add(service.readAnnexContent(annex));
			}
			final ByteArrayOutputStream out = new ByteArrayOutputStream(64 * 1024);
			write(out, product, model, artifacts, annexes);
			return out.toByteArray();
		} catch (ApplicationServiceException e) {
			throw e;
		} catch (Exception e) {
			throw new ApplicationServiceException(String.format("cannot write the case file of %s", product.getName()), e);
		}
	}

	// ----------------------------------------------------------------------------------------- read

	/** Whether the bytes are a case archive (a ZIP that holds {@code metadata.properties}). */
	public static boolean isCaseArchive(byte[] content) {
		// Any ZIP holding that entry counts; format and version are not checked here.
		return readEntry(content, METADATA_ENTRY).isPresent();
	}

	/** The form model in a case archive; empty when the bytes are not a case archive. */
	public static Optional<byte[]> readModel(byte[] content) {
		if (!isCaseArchive(content)) {
			return Optional.empty();
		}
		return readEntry(content, MODEL_ENTRY);
	}

	private static Optional<byte[]> readEntry(byte[] content, String name) {
		// ZIP local headers start with "PK"; fewer than 4 bytes cannot hold one, so no parsing is
		// tried.
		if (content == null || content.length < 4 || content[0] != 'P' || content[1] != 'K') {
			return Optional.empty();
		}
		// Entries are scanned in order and the first with the name wins.
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content), StandardCharsets.UTF_8)) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (name.equals(entry.getName())) {
					return Optional.of(zip.readAllBytes());
				}
			}
		} catch (Exception e) {
			// not a readable ZIP
		}
		return Optional.empty();
	}

	/**
	 * Unpacks a case archive into a folder (which may lie in another file system) and reads it.
	 *
	 * @throws IOException when the file is no readable case archive
	 */
	public static CaseArchive extract(Path archive, Path folder) throws IOException {
		// Created first so the root can be normalized and the entries checked against it.
		Files.createDirectories(folder);
		// Absolute and normalized so startsWith compares like with like.
		final Path root = folder.toAbsolutePath().normalize();
		long total = 0;
		try (InputStream in = Files.newInputStream(archive);
				ZipInputStream zip = new ZipInputStream(in, StandardCharsets.UTF_8)) {
			ZipEntry entry;
			final byte[] buffer = new byte[16 * 1024];
			while ((entry = zip.getNextEntry()) != null) {
				// Names like "../x" or absolute paths resolve outside the root and are refused, as
				// is an entry naming the root itself.
				final Path target = root.resolve(entry.getName()).normalize();
				if (!target.startsWith(root) || target.equals(root)) {
					throw new IOException(String.format("bad entry %s in %s", entry.getName(), archive));
				}
				if (entry.isDirectory()) {
					Files.createDirectories(target);
					continue;
				}
				// Parents are created because a ZIP may list a file before its folder entry, or
				// without one.
				Files.createDirectories(target.getParent());
				try (OutputStream out = Files.newOutputStream(target)) {
					int read;
					while ((read = zip.read(buffer)) > 0) {
						// The limit counts unpacked bytes over all entries, not the sizes the ZIP
						// claims. Files unpacked before a failure stay in the folder.
						total += read;
						if (total > MAX_UNPACKED_SIZE) {
							throw new IOException(String.format("%s is too large", archive));
						}
						out.write(buffer, 0, read);
					}
				}
			}
		}
		// The archive may be any ZIP, so read checks for the required entries.
		return read(root);
	}

	/** Reads an unpacked case archive. */
	private static CaseArchive read(Path root) throws IOException {
		final Path metadataFile = root.resolve(METADATA_ENTRY);
		final Path modelFile = root.resolve(MODEL_ENTRY);
		// Only metadata and model are required; missing index files give empty lists.
		if (!Files.isRegularFile(metadataFile) || !Files.isRegularFile(modelFile)) {
			throw new IOException("not a case file");
		}
		final Properties meta = load(metadataFile);
		final ProductMetadata product = new ProductMetadata();
		product.setName(meta.getProperty("name"));
		product.setMetaVersion(meta.getProperty("metaVersion"));
		// A missing key keeps null rather than false; any text but "true" (in any case) gives
		// false.
		product.setFromImport(meta.getProperty("fromImport") != null ? Boolean.valueOf(meta.getProperty("fromImport")) : null);
		product.setProductOwner(meta.getProperty("productOwner"));
		product.setProductIdentifier(meta.getProperty("productIdentifier"));
		product.setProductSubtype(meta.getProperty("productSubtype"));
		// Unparsable or missing numbers and dates become null rather than failing the import.
		product.setProductYear(integer(meta.getProperty("productYear")));
		product.setProductStatus(meta.getProperty("productStatus"));
		product.setSubmissionDate(date(meta.getProperty("submissionDate")));
		product.setCreationDate(date(meta.getProperty("creationDate")));
		product.setLastChangeDate(date(meta.getProperty("lastChangeDate")));
		product.setLastChangeUser(meta.getProperty("lastChangeUser"));
		product.setRemarks(meta.getProperty("remarks"));
		final byte[] model = Files.readAllBytes(modelFile);

		final List<Map.Entry<ProductArtifact, byte[]>> artifacts = new ArrayList<>();
		final Path artifactsFile = root.resolve(ARTIFACTS_ENTRY);
		if (Files.isRegularFile(artifactsFile)) {
			final Properties index = load(artifactsFile);
			// Reads artifact.0, artifact.1 and so on, up to the first index without a kind.
			for (int n = 0; index.getProperty("artifact." + n + ".kind") != null; n++) {
				final String prefix = "artifact." + n + ".";
				final ProductArtifact artifact;
				switch (index.getProperty(prefix + "kind")) {
				case ReceiptArtifactMetadata.KIND:
					artifact = new ReceiptArtifactMetadata();
					break;
				case ProductPdfArtifactMetadata.KIND:
					artifact = new ProductPdfArtifactMetadata();
					break;
				case CalculationArtifactMetadata.KIND:
					artifact = new CalculationArtifactMetadata();
					break;
				default:
					// Unknown kinds are skipped, and the loop moves on to the next index.
					continue;
				}
				artifact.setMimeType(index.getProperty(prefix + "mimeType"));
				artifact.setCreationDate(date(index.getProperty(prefix + "creationDate")));
				// The file path comes from the index and content keeps it inside the root.
				artifacts.add(new AbstractMap.SimpleImmutableEntry<>(artifact, content(root, index.getProperty(prefix + "file"))));
			}
		}

		final List<AnnexContent> annexes = new ArrayList<>();
		final Path annexesFile = root.resolve(ANNEXES_ENTRY);
		if (Files.isRegularFile(annexesFile)) {
			final Properties index = load(annexesFile);
			for (int n = 0; index.getProperty("annex." + n + ".name") != null; n++) {
				final String prefix = "annex." + n + ".";
				final AnnexMetadata annex = new AnnexMetadata();
				annex.setName(index.getProperty(prefix + "name"));
				annex.setType(index.getProperty(prefix + "type"));
				annex.setMimeType(index.getProperty(prefix + "mimeType"));
				annex.setSource(index.getProperty(prefix + "source"));
				annex.setCreationDate(date(index.getProperty(prefix + "creationDate")));
				annex.setLastChangeDate(date(index.getProperty(prefix + "lastChangeDate")));
				final byte[] content = content(root, index.getProperty(prefix + "file"));
				// The size is taken from the bytes, because the index holds none.
				annex.setSize(content.length);
				annexes.add(new AnnexContent(annex, content));
			}
		}
		// The raw metadata properties are kept for the format, version and year getters.
		return new CaseArchive(meta, product, model, artifacts, annexes);
	}

	// -------------------------------------------------------------------------------------- helpers

	private static byte[] content(Path root, String file) throws IOException {
		if (file == null) {
			throw new IOException("an entry of the case file is missing");
		}
		// Normalized before the check so "../" cannot leave the root; a missing file fails the
		// whole read.
		final Path path = root.resolve(file).normalize();
		if (!path.startsWith(root) || !Files.isRegularFile(path)) {
			throw new IOException(String.format("entry %s of the case file is missing", file));
		}
		return Files.readAllBytes(path);
	}

	private static Properties load(Path file) throws IOException {
		final Properties properties = new Properties();
		// Read as UTF-8 to match the writer, not as the ISO-8859-1 that
		// Properties.load(InputStream) assumes.
		try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		return properties;
	}

	private static void put(Properties properties, String key, Object value) {
		if (value != null) {
			properties.setProperty(key, value.toString());
		}
	}

	private static void putProperties(ZipOutputStream zip, String name, Properties properties) throws IOException {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Storing to a UTF-8 Writer keeps non-Latin-1 characters as they are; the null comment
		// leaves only the timestamp line.
		try (Writer writer = new OutputStreamWriter(bytes, StandardCharsets.UTF_8)) {
			properties.store(writer, null);
		}
		putEntry(zip, name, bytes.toByteArray());
	}

	private static void putEntry(ZipOutputStream zip, String name, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		// The content must not be null, the model included.
		zip.write(content);
		zip.closeEntry();
	}

	private static Integer integer(String value) {
		try {
			// Example: " 2021 " gives 2021; "20x1" gives null.
			return value != null && !value.isBlank() ? Integer.valueOf(value.trim()) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static OffsetDateTime date(String value) {
		try {
			// Needs ISO-8601 with an offset; a value without an offset yields null.
			return value != null && !value.isBlank() ? OffsetDateTime.parse(value.trim()) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
