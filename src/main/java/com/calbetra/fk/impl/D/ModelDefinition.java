package com.calbetra.fk.impl.D;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The definition of one meta version of the form model, read from the line-based text file
 * {@code com/calbetra/lujp2021/<metaVersion>.model}.
 *
 * <p>The file has sections ({@code [meta]}, {@code [properties]}, {@code [codelist <id>]}, {@code [fields]},
 * {@code [table <id>|<dialogs>|<label>]}, {@code [derived]}, {@code [checks]}, {@code [dialogs]},
 * {@code [aliases]}); lines starting with {@code #} and blank lines are ignored. Field lines are
 * {@code id|type|dialogs|options|label}, dialog lines {@code id|parent|types|condition|title}, check lines
 * {@code severity|target|rule|message}, the other sections hold {@code key=value} lines.
 */
public final class ModelDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The value types of the model. */
	public enum Type {
		LONG(Long.class), DOUBLE(Double.class), BOOLEAN(Boolean.class), STRING(String.class), DATE(LocalDate.class),
		/**
		 * LABEL carries no value, so its Java type is null.
		 */
		TABLE(List.class), LABEL(null);

		private final Class<?> javaType;

		Type(final Class<?> javaType) {
			this.javaType = javaType;
		}

		public Class<?> getJavaType() {
			return javaType;
		}

		static Type parse(final String text) {
			// The text is trimmed, but the match is case-sensitive, so "long" is rejected.
			switch (text.trim()) {
			case "Long":
				return LONG;
			case "Double":
				return DOUBLE;
			case "Boolean":
				return BOOLEAN;
			case "String":
				return STRING;
			case "Date":
				return DATE;
			case "Table":
				return TABLE;
			case "Label":
				return LABEL;
			default:
				throw new IllegalArgumentException("unknown type " + text);
			}
		}
	}

	/** A field (value, table or label-only entity). */
	public static final class Field implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String id;
		private final Type type;
		private final List<String> dialogs;
		private final String label;
		private final String table;
		private boolean required;
		private String codeList;
		private String defaultText;

		Field(final String id, final Type type, final List<String> dialogs, final String label, final String table) {
			this.id = id;
			this.type = type;
			this.dialogs = dialogs;
			this.label = label;
			this.table = table;
		}

		public String getId() {
			return id;
		}

		public Type getType() {
			return type;
		}

		/** The dialogs (routes) showing the field, first the main one. */
		public List<String> getDialogs() {
			return dialogs;
		}

		public String getLabel() {
			return label;
		}

		/** The table whose rows hold the field, or null for a field of the root. */
		public String getTable() {
			return table;
		}

		public boolean isRequired() {
			return required;
		}

		public String getCodeList() {
			return codeList;
		}

		public String getDefaultText() {
			return defaultText;
		}
	}

	/** A node of the dialog tree. */
	public static final class Dialog implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String id;
		private final String parent;
		private final Set<String> types;
		private final String condition;
		private final String title;
		private final List<Dialog> children = new ArrayList<>();

		Dialog(final String id, final String parent, final Set<String> types, final String condition, final String title) {
			this.id = id;
			this.parent = parent;
			this.types = types;
			this.condition = condition;
			this.title = title;
		}

		public String getId() {
			return id;
		}

		public String getParent() {
			return parent;
		}

		/** The model types showing the dialog; empty means all. */
		public Set<String> getTypes() {
			return types;
		}

		/** {@code fieldId=value} that must hold for the dialog to show, or null. */
		public String getCondition() {
			return condition;
		}

		public String getTitle() {
			return title;
		}

		public List<Dialog> getChildren() {
			return children;
		}
	}

	/** A check beyond "required": {@code severity|target|rule|message}. */
	public static final class Check implements Serializable {
		private static final long serialVersionUID = 1L;
		private final String severity;
		private final String target;
		private final String rule;
		private final String message;

		Check(final String severity, final String target, final String rule, final String message) {
			this.severity = severity;
			this.target = target;
			this.rule = rule;
			this.message = message;
		}

		public String getSeverity() {
			return severity;
		}

		public String getTarget() {
			return target;
		}

		public String getRule() {
			return rule;
		}

		public String getMessage() {
			return message;
		}
	}

	private final String id;
	private final Map<String, String> meta = new LinkedHashMap<>();
	private final Map<String, String> properties = new LinkedHashMap<>();
	private final Map<String, Map<String, String>> codeLists = new LinkedHashMap<>();
	/** Fields of the root by id. */
	private final Map<String, Field> fields = new LinkedHashMap<>();
	/** Fields of the rows: table id, then field id. */
	private final Map<String, Map<String, Field>> tableFields = new LinkedHashMap<>();
	/** Derived values: target (field id, or table.field for row fields), then rule. */
	private final Map<String, String> derived = new LinkedHashMap<>();
	private final List<Check> checks = new ArrayList<>();
	private final Map<String, Dialog> dialogs = new LinkedHashMap<>();
	private final List<Dialog> roots = new ArrayList<>();
	private final Map<String, String> aliases = new LinkedHashMap<>();

	private ModelDefinition(final String id) {
		this.id = id;
	}

	/** Reads a definition from its text. */
	public static ModelDefinition read(final String metaVersion, final InputStream in) throws IOException {
		final ModelDefinition def = new ModelDefinition(metaVersion);
		final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		// The section starts empty, so a content line before any header reaches the default case
		// and fails.
		String section = "";
		String sectionArg = null;
		String[] tableHeader = null;
		String line;
		int lineNo = 0;
		while ((line = reader.readLine()) != null) {
			lineNo++;
			final String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("#")) {
				continue;
			}
			if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
				final String head = trimmed.substring(1, trimmed.length() - 1).trim();
				final int space = head.indexOf(' ');
				// Only the first space splits the header, so "[table t|a,b|My label]" gives
				// section "table" and argument "t|a,b|My label".
				section = space < 0 ? head : head.substring(0, space);
				sectionArg = space < 0 ? null : head.substring(space + 1).trim();
				if ("codelist".equals(section)) {
					// A repeated codelist header replaces the earlier list with an empty one.
					def.codeLists.put(sectionArg, new LinkedHashMap<>());
				}
				else if ("table".equals(section)) {
					// The -1 keeps trailing empty parts. The header needs the three parts
					// id|dialogs|label.
					tableHeader = sectionArg.split("\\|", -1);
					final String tableId = tableHeader[0].trim();
					// The table is also a root field of type TABLE with no table of its own, so
					// getField(tableId) and getText find it.
					def.fields.put(tableId, new Field(tableId, Type.TABLE, list(tableHeader[1]), tableHeader[2].trim(), null));
					// Row fields of the following lines go into this map. A repeated table header
					// starts it again empty.
					def.tableFields.put(tableId, new LinkedHashMap<>());
				}
				continue;
			}
			try {
				switch (section) {
				case "meta":
					put(def.meta, trimmed);
					break;
				case "properties":
					put(def.properties, trimmed);
					break;
				case "codelist":
					put(def.codeLists.get(sectionArg), trimmed);
					break;
				case "derived":
					put(def.derived, trimmed);
					break;
				case "aliases":
					put(def.aliases, trimmed);
					break;
				case "fields":
					def.addField(trimmed, null);
					break;
				case "table":
					// Row fields belong to the table of the most recent header.
					def.addField(trimmed, tableHeader[0].trim());
					break;
				case "checks": {
					final String[] p = trimmed.split("\\|", -1);
					// A check line with fewer than four parts fails here and is reported with its
					// line number.
					def.checks.add(new Check(p[0].trim(), p[1].trim(), p[2].trim(), p[3].trim()));
					break;
				}
				case "dialogs": {
					final String[] p = trimmed.split("\\|", -1);
					final Set<String> types = new LinkedHashSet<>();
					// "*" stands for all types and is stored as an empty set, which getTypes reads
					// as "all".
					if (!"*".equals(p[2].trim())) {
						types.addAll(list(p[2]));
					}
					final Dialog dialog = new Dialog(p[0].trim(), emptyToNull(p[1]), types, emptyToNull(p[3]), p[4].trim());
					def.dialogs.put(dialog.getId(), dialog);
					if (dialog.getParent() == null) {
						def.roots.add(dialog);
					}
					else {
						// A parent must be declared on an earlier line. Otherwise the lookup gives
						// null and the line fails. Children keep file order.
						def.dialogs.get(dialog.getParent()).children.add(dialog);
					}
					break;
				}
				default:
					throw new IOException("line outside a known section");
				}
			}
			catch (RuntimeException e) {
				// A runtime failure of a content line is rethrown with the meta version, the line
				// number and the raw line.
				throw new IOException(String.format("%s line %d: %s (%s)", metaVersion, lineNo, line, e), e);
			}
		}
		return def;
	}

	private void addField(final String line, final String table) {
		final String[] p = line.split("\\|", -1);
		// The label part is optional. A line with four parts uses the id as its label, and fewer
		// than four parts fails.
		final Field field = new Field(p[0].trim(), Type.parse(p[1]), list(p[2]), p.length > 4 ? p[4].trim() : p[0].trim(),
				table);
		// Options are comma-separated, e.g. "required,codes=yesNo,default=0". A default text
		// therefore cannot contain a comma.
		for (final String option : list(p[3])) {
			if ("required".equals(option)) {
				field.required = true;
			}
			else if (option.startsWith("codes=")) {
				// The 6 skips "codes=", as the 8 below skips "default=".
				field.codeList = option.substring(6);
			}
			else if (option.startsWith("default=")) {
				field.defaultText = option.substring(8);
			}
			else {
				throw new IllegalArgumentException("unknown option " + option);
			}
		}
		if (table == null) {
			fields.put(field.getId(), field);
		}
		else {
			tableFields.get(table).put(field.getId(), field);
		}
	}

	private static void put(final Map<String, String> map, final String line) {
		// Only the first '=' splits the line, so a value may itself contain '='. A line without
		// '=' throws. A later duplicate key wins.
		final int eq = line.indexOf('=');
		map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
	}

	private static String emptyToNull(final String s) {
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	private static List<String> list(final String s) {
		// A null or blank text gives an immutable empty list, and blank parts are dropped: " a, ,b
		// " gives [a, b].
		if (s == null || s.trim().isEmpty()) {
			return Collections.emptyList();
		}
		final List<String> result = new ArrayList<>();
		for (final String part : s.split(",")) {
			if (!part.trim().isEmpty()) {
				result.add(part.trim());
			}
		}
		return result;
	}

	// ---- lookups

	public String getId() {
		return id;
	}

	/** The tax period of the meta version ({@code [meta] taxPeriod}). */
	public long getTaxPeriod() {
		// A missing taxPeriod throws a NumberFormatException. The stored value is already trimmed.
		return Long.parseLong(meta.get("taxPeriod"));
	}

	public Map<String, String> getProperties() {
		return Collections.unmodifiableMap(properties);
	}

	/** The code list by its id, value to German label in definition order; null if there is none. */
	public Map<String, String> getCodeList(final String codeListId) {
		final Map<String, String> list = codeLists.get(codeListId);
		return list == null ? null : Collections.unmodifiableMap(list);
	}

	/** The field of the root, or null. */
	public Field getField(final String fieldId) {
		return fields.get(fieldId);
	}

	/** The field of a row of the table, or null. */
	public Field getField(final String tableId, final String fieldId) {
		// A null table id means the root.
		if (tableId == null) {
			return fields.get(fieldId);
		}
		final Map<String, Field> map = tableFields.get(tableId);
		return map == null ? null : map.get(fieldId);
	}

	/** The field by id, looked up in the root and then in every table. */
	public Field findField(final String fieldId) {
		final Field field = fields.get(fieldId);
		if (field != null) {
			return field;
		}
		// Tables are searched in declaration order, so the first table holding the id wins.
		for (final Map<String, Field> map : tableFields.values()) {
			if (map.containsKey(fieldId)) {
				return map.get(fieldId);
			}
		}
		return null;
	}

	public Map<String, Field> getFields() {
		return Collections.unmodifiableMap(fields);
	}

	public Map<String, Field> getTableFields(final String tableId) {
		final Map<String, Field> map = tableFields.get(tableId);
		// An unknown table gives an empty map, not null as getField does.
		return map == null ? Collections.emptyMap() : Collections.unmodifiableMap(map);
	}

	public Set<String> getTables() {
		return Collections.unmodifiableSet(tableFields.keySet());
	}

	public Map<String, String> getDerived() {
		return Collections.unmodifiableMap(derived);
	}

	public List<Check> getChecks() {
		return Collections.unmodifiableList(checks);
	}

	public Dialog getDialog(final String dialogId) {
		return dialogs.get(dialogId);
	}

	/** The top-level dialog nodes in tree order. */
	public List<Dialog> getRootDialogs() {
		return Collections.unmodifiableList(roots);
	}

	/** All dialog nodes in tree order (depth first). */
	public List<Dialog> getDialogsInOrder() {
		final List<Dialog> result = new ArrayList<>();
		// Depth first and parent before children: each root, then its subtree in file order.
		for (final Dialog root : roots) {
			collect(root, result);
		}
		return result;
	}

	private static void collect(final Dialog dialog, final List<Dialog> result) {
		result.add(dialog);
		for (final Dialog child : dialog.children) {
			collect(child, result);
		}
	}

	/** The annex category code for a dialog alias (a route id), or null. */
	public String getAnnexCategory(final String alias) {
		return alias == null ? null : aliases.get(alias);
	}

	/** A text of the definition: a dialog title, then a field label, else null. */
	public String getText(final String key) {
		// When a dialog and a field share an id, the dialog title wins.
		final Dialog dialog = dialogs.get(key);
		if (dialog != null) {
			return dialog.getTitle();
		}
		final Field field = findField(key);
		return field != null ? field.getLabel() : null;
	}

	@Override
	public String toString() {
		return String.format("ModelDefinition[%s, %d fields, %d tables, %d dialogs]", id, fields.size(),
				tableFields.size(), dialogs.size());
	}

	/**
	 * This gives ImportDefinitions the same comma splitting as the model file.
	 */
	static List<String> split(final String s) {
		return list(s);
	}
}
