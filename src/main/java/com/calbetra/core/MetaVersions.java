package com.calbetra.core;

import com.calbetra.fk.impl.D.ModelDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The meta versions of the form model. They are listed in {@code com/calbetra/lujp2021/metaversions.txt}
 * (one id a line, the current one first); each has its definition in
 * {@code com/calbetra/lujp2021/<id>.model}.
 */
public final class MetaVersions {

	private static final String FOLDER = "com/calbetra/lujp2021/";

	private static final Map<String, ModelDefinition> DEFINITIONS = new ConcurrentHashMap<>();

	/**
	 * Filled lazily; two threads may both read the file on a first call, and either result is
	 * kept.
	 */
	private static volatile List<String> versions;

	private MetaVersions() {
	}

	/** All meta versions, the current one first. */
	public static List<String> getIds() {
		// The volatile field is read once into a local, so the null check and the return see the
		// same list.
		List<String> result = versions;
		if (result == null) {
			result = new ArrayList<>();
			try (InputStream in = open(FOLDER + "metaversions.txt");
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// Blank lines and lines starting with # are skipped; the order is kept, so the
					// first id is the current one.
					if (!line.isEmpty() && !line.startsWith("#")) {
						result.add(line);
					}
				}
			}
			catch (IOException e) {
				// Nothing is cached on failure, so the next call reads the file again.
				throw new UncheckedIOException("cannot read the meta versions", e);
			}
			// Unmodifiable, as every caller gets the same shared list.
			result = Collections.unmodifiableList(result);
			versions = result;
		}
		return result;
	}

	/** The current meta version, or null when none is defined. */
	public static MetaVersion getCurrent() {
		final List<String> all = getIds();
		// An empty list gives null rather than an exception.
		return all.isEmpty() ? null : new MetaVersion(all.get(0));
	}

	/** The meta version with the given id, or null when it is not defined. */
	public static MetaVersion find(final String metaVersion) {
		return getIds().contains(metaVersion) ? new MetaVersion(metaVersion) : null;
	}

	/** The definition of a meta version (its annex aliases answer {@code getAnnexCategory(alias)}). */
	public static ModelDefinition definition(final MetaVersion metaVersion) {
		// A null meta version throws a NullPointerException.
		return definition(metaVersion.getId());
	}

	/** The definition of a meta version, read once. */
	public static ModelDefinition definition(final String metaVersion) {
		// Each definition is read at most once; a read that throws caches nothing and is retried
		// on the next call.
		return DEFINITIONS.computeIfAbsent(metaVersion, id -> {
			try (InputStream in = open(FOLDER + id + ".model")) {
				return ModelDefinition.read(id, in);
			}
			catch (IOException e) {
				throw new UncheckedIOException("cannot read the model definition " + id, e);
			}
		});
	}

	private static InputStream open(final String resource) throws IOException {
		// The thread's context class loader is asked first, then this class's own loader.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream in = loader != null ? loader.getResourceAsStream(resource) : null;
		if (in == null) {
			in = MetaVersions.class.getClassLoader().getResourceAsStream(resource);
		}
		if (in == null) {
			// A missing resource becomes an IOException naming the path, instead of a null stream.
			throw new IOException("resource not found: " + resource);
		}
		return in;
	}
}
