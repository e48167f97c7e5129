package com.calbetra.fk.impl.D;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The stored form of a model: a UTF-8 properties text. Keys: {@code format}, {@code metaVersion},
 * {@code visited} (comma list of dialog ids), {@code v.<id>} for root values, {@code r.<table>.count}
 * and {@code r.<table>.<index>.<id>} for row values. A value is written as {@code <type>:<text>} with
 * the type L (Long), D (Double), B (Boolean), S (String) or T (LocalDate, ISO).
 */
public final class StoredModel {

	/**
	 * read rejects any text whose format key differs from this or is missing, so changing it makes
	 * earlier files unreadable.
	 */
	public static final String FORMAT = "lujp-fk-1";

	/** The meta version the model was written with. */
	public String metaVersion;
	/** Root values by id. */
	public final Map<String, Object> values = new LinkedHashMap<>();
	/** Rows by table id, each row its values by id. */
	public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
	/** The visited dialogs. */
	public final List<String> visited = new ArrayList<>();

	/** Reads a stored model; IOException when the bytes are no stored model. */
	public static StoredModel read(final InputStream in) throws IOException {
		final Properties p = new Properties();
		try {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (IllegalArgumentException e) {
			// Properties.load throws IllegalArgumentException on a malformed unicode escape. It is
			// reported as IOException like any other unreadable input.
			throw new IOException("not a stored model", e);
		}
		if (!FORMAT.equals(p.getProperty("format"))) {
			throw new IOException("not a stored model (format " + p.getProperty("format") + ")");
		}
		final StoredModel m = new StoredModel();
		m.metaVersion = p.getProperty("metaVersion");
		final String visited = p.getProperty("visited", "");
		for (final String v : ModelDefinition.split(visited)) {
			m.visited.add(v);
		}
		// With sorted keys, values and tables come out in key order, not the hash order of
		// Properties. This pass only creates the rows. The next pass fills their cells and needs
		// every table's rows to exist first.
		for (final String key : new java.util.TreeSet<>(p.stringPropertyNames())) {
			final String text = p.getProperty(key);
			if (key.startsWith("v.")) {
				m.values.put(key.substring(2), decode(text));
			}
			else if (key.startsWith("r.") && key.endsWith(".count")) {
				// For r.items.count the table is items: the leading r. and the six characters of
				// .count are cut off.
				final String table = key.substring(2, key.length() - 6);
				final int count = Integer.parseInt(text);
				final List<Map<String, Object>> rows = m.tables.computeIfAbsent(table, t -> new ArrayList<>());
				while (rows.size() < count) {
					rows.add(new LinkedHashMap<>());
				}
			}
		}
		// Cell keys such as r.items.2.amount give table items, index 2 and id amount. A table id
		// must not contain a dot. A field id may, since it takes everything after the second dot.
		for (final String key : p.stringPropertyNames()) {
			if (key.startsWith("r.") && !key.endsWith(".count")) {
				final String rest = key.substring(2);
				final int dot1 = rest.indexOf('.');
				final int dot2 = rest.indexOf('.', dot1 + 1);
				if (dot1 < 0 || dot2 < 0) {
					throw new IOException("bad key " + key);
				}
				final String table = rest.substring(0, dot1);
				final int index = Integer.parseInt(rest.substring(dot1 + 1, dot2));
				final List<Map<String, Object>> rows = m.tables.get(table);
				if (rows == null || index >= rows.size()) {
					throw new IOException("row outside its table: " + key);
				}
				rows.get(index).put(rest.substring(dot2 + 1), decode(p.getProperty(key)));
			}
		}
		return m;
	}

	/** Writes the stored model. */
	public void write(final OutputStream out) throws IOException {
		final Properties p = new Properties() {
			private static final long serialVersionUID = 1L;

			@Override
			public java.util.Set<Map.Entry<Object, Object>> entrySet() {
				// sorted, so that equal models give equal bytes
				final java.util.Set<Map.Entry<Object, Object>> sorted = new java.util.TreeSet<>(
						(a, b) -> a.getKey().toString().compareTo(b.getKey().toString()));
				sorted.addAll(super.entrySet());
				return sorted;
			}
		};
		p.setProperty("format", FORMAT);
		// Properties rejects null values, so metaVersion must be set before writing.
		p.setProperty("metaVersion", metaVersion);
		p.setProperty("visited", String.join(",", visited));
		for (final Map.Entry<String, Object> e : values.entrySet()) {
			// Null values are left out, so null and absent read back the same.
			if (e.getValue() != null) {
				p.setProperty("v." + e.getKey(), encode(e.getValue()));
			}
		}
		for (final Map.Entry<String, List<Map<String, Object>>> t : tables.entrySet()) {
			// The count is written even for an empty table, so read restores the table with no
			// rows.
			p.setProperty("r." + t.getKey() + ".count", String.valueOf(t.getValue().size()));
			for (int i = 0; i < t.getValue().size(); i++) {
				for (final Map.Entry<String, Object> e : t.getValue().get(i).entrySet()) {
					if (e.getValue() != null) {
						p.setProperty(String.format("r.%s.%d.%s", t.getKey(), i, e.getKey()), encode(e.getValue()));
					}
				}
			}
		}
		final java.io.StringWriter text = new java.io.StringWriter();
		p.store(text, "lujp form model");
		// the date comment that store adds is left out, so that equal models give equal bytes
		final StringBuilder body = new StringBuilder();
		for (final String line : text.toString().split("\\R")) {
			// Keeps data lines and the header comment. store escapes a # inside keys, so only
			// comment lines start with it.
			if (!(line.startsWith("#") && !line.startsWith("#lujp"))) {
				body.append(line).append('\n');
			}
		}
		final Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		writer.write(body.toString());
		// The writer is flushed, not closed, so the caller's stream stays open.
		writer.flush();
	}

	/**
	 * Any other type is written as S with its toString. An Integer 5 becomes S:5 and reads back as
	 * the String 5.
	 */
	static String encode(final Object value) {
		if (value instanceof Long) {
			return "L:" + value;
		}
		if (value instanceof Double) {
			return "D:" + value;
		}
		if (value instanceof Boolean) {
			return "B:" + value;
		}
		if (value instanceof LocalDate) {
			return "T:" + value;
		}
		return "S:" + value;
	}

	static Object decode(final String text) throws IOException {
		// A value needs a type letter and a colon. S: alone is the empty string.
		if (text == null || text.length() < 2 || text.charAt(1) != ':') {
			throw new IOException("bad value " + text);
		}
		final String body = text.substring(2);
		try {
			switch (text.charAt(0)) {
			case 'L':
				return Long.valueOf(body);
			case 'D':
				return Double.valueOf(body);
			case 'B':
				// Boolean.valueOf never fails. Any text other than true, ignoring case, gives
				// false.
				return Boolean.valueOf(body);
			case 'T':
				return LocalDate.parse(body);
			case 'S':
				return body;
			default:
				throw new IOException("bad value type " + text);
			}
		}
		catch (RuntimeException e) {
			throw new IOException("bad value " + text, e);
		}
	}
}
