package com.calbetra.fk.impl.D;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The import definitions of a meta version, read from its properties
 * {@code import.<name>.encrypted}, {@code import.<name>.password}, {@code import.<name>.exclude} and
 * {@code import.<name>.taxPeriodOffset}.
 */
public final class ImportDefinitions implements Serializable {

	private static final long serialVersionUID = 1L;

	/** One import definition. */
	public static final class ImportDefinition implements Serializable {
		private static final long serialVersionUID = 1L;
		private final ModelDefinition definition;
		private final String name;

		ImportDefinition(final ModelDefinition definition, final String name) {
			this.definition = definition;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		private String property(final String key) {
			// For example, the name LOCAL_PREVIOUS_YEAR and the key "exclude" read
			// "import.LOCAL_PREVIOUS_YEAR.exclude". An absent property gives null.
			return definition.getProperties().get(String.format("import.%s.%s", name, key));
		}

		/** Whether the files of this import are encrypted (see {@code com.calbetra.P.ImportFileCipher}). */
		public boolean isImportFileEncrypted() {
			// An absent property, or any text but "true" in any case, gives false.
			return Boolean.parseBoolean(property("encrypted"));
		}

		/** The password the key of encrypted files is derived from. */
		public String getPassword() {
			return property("password");
		}

		/** The ids (fields or tables) that are not taken over. */
		public Set<String> getExcludedIds() {
			// An absent or blank property gives an empty set. Duplicates are dropped and file
			// order is kept.
			return new LinkedHashSet<>(ModelDefinition.split(property("exclude")));
		}

		/** The tax period of the source relative to the target (-1: the previous year). */
		public int getTaxPeriodOffset() {
			final String offset = property("taxPeriodOffset");
			// An absent property gives -1. Other text is trimmed, so " -2 " gives -2. Text that is
			// not a number throws a NumberFormatException.
			return offset == null ? -1 : Integer.parseInt(offset.trim());
		}
	}

	private final ModelDefinition definition;

	public ImportDefinitions(final ModelDefinition definition) {
		this.definition = definition;
	}

	/** The import definition of a name (e.g. {@code LOCAL_PREVIOUS_YEAR}). */
	public ImportDefinition getImportDefinition(final String name) {
		// The name is not checked. An unknown name gives absent properties and so the defaults
		// above.
		return new ImportDefinition(definition, name);
	}
}
