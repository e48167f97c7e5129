/*
 * Holds the values of the root entity and of each table's rows, all shaped by the meta version's
 * definition, plus the set of visited dialogs. Every write (setValue, addRow, removeRow) converts
 * the value to the field's type and stores it raw. It then reruns every derived rule in one pass,
 * collecting a change event for each value that moved, and only then fires all events to the
 * listeners. Paths of the form "table[i].id" are parsed by one pattern and resolved against the
 * definition. Dialog visibility follows X_ModelType and simple equality conditions on root values,
 * and getVisibleSteps gives the wizard its step order. toStored and fill round-trip the values;
 * fill tells no listener, so a caller follows it with fireReplaced.
 */
package com.calbetra.fk.impl.D;

import com.calbetra.fk.B.D.ModelChangeListener;
import com.calbetra.fk.B.G.ModelTools;
import com.calbetra.fk.B.R.UnresolvedPathException;
import com.calbetra.fk.B.R.ModelEntity;
import com.calbetra.fk.B.R.ValueEntity;
import com.calbetra.fk.impl.D.ModelDefinition.Dialog;
import com.calbetra.fk.impl.D.ModelDefinition.Field;
import com.calbetra.fk.impl.D.ModelDefinition.Type;
import com.vaadin.flow.shared.Registration;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The model: values of the root entity and of the table rows, as the definition of its meta version
 * describes them. Every change of a value recomputes the derived values and tells the listeners.
 */
public abstract class AbstractFormModel implements com.calbetra.fk.B.D.FormModel, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * An optional "table[index]" prefix with an optional dot, then an id that may be empty:
	 * "X_FIRMA" gives groups (null, null, "X_FIRMA"), "branches[0].branchCity" gives ("branches",
	 * "0", "branchCity"), and "branches[2]" gives an empty id.
	 */
	private static final Pattern PATH = Pattern.compile("^(?:([A-Za-z0-9_]+)\\[(\\d+)\\]\\.?)?([A-Za-z0-9_]*)$");

	/**
	 * A lowercase rule name and everything between the outer parentheses: "add(a,b)" gives "add"
	 * and "a,b".
	 */
	private static final Pattern RULE = Pattern.compile("^([a-z]+)\\((.*)\\)$");

	private final ModelDefinition definition;
	private final ModelEntity root;
	/**
	 * One list per table of the definition, made in the constructor and never added to afterwards;
	 * a row's index always equals its position in its list, and insertion order sets the table
	 * order of toStored.
	 */
	private final Map<String, List<ModelEntity>> tables = new LinkedHashMap<>();
	private final Set<String> visited = new LinkedHashSet<>();
	/**
	 * Transient: after deserialization this is null and listeners() recreates it empty, so
	 * registrations do not survive serialization.
	 */
	private transient List<ModelChangeListener> listeners;

	protected AbstractFormModel(final ModelDefinition definition) {
		this.definition = definition;
		this.root = new ModelEntity(this, null, 0);
		// The table lists must exist before recompute runs, since row rules and sum() look their
		// tables up here.
		for (final String table : definition.getTables()) {
			tables.put(table, new ArrayList<>());
		}
		for (final Field field : definition.getFields().values()) {
			if (field.getDefaultText() != null) {
				// A default text that does not fit its field type makes convert throw
				// IllegalArgumentException, and the model is then not built.
				root.rawPut(field.getId(), convert(field, field.getDefaultText()));
			}
		}
		// taxPeriod is filled from the definition only when the field exists and no default
		// already set it.
		if (definition.getField("taxPeriod") != null && root.rawGet("taxPeriod") == null) {
			root.rawPut("taxPeriod", definition.getTaxPeriod());
		}
		// The change events of this first pass are dropped: no listener can be registered yet.
		recompute(new ArrayList<>());
	}

	public ModelDefinition getDefinition() {
		return definition;
	}

	// ---- entities, paths and model services

	@Override
	public String getPath(final String id, final ModelEntity scope) throws UnresolvedPathException {
		// An id known under the scope's table gives a path relative to the scope; from a row, a
		// root id gives the bare id. From row branches[1], "branchCity" gives
		// "branches[1].branchCity" and "X_FIRMA" gives "X_FIRMA".
		final ModelEntity s = scope == null ? root : scope;
		if (definition.getField(s.getTableId(), id) != null) {
			return s.pathOf(id);
		}
		if (!s.isRoot() && definition.getField(id) != null) {
			return id;
		}
		throw new UnresolvedPathException(String.format("unknown id %s in %s", id, s));
	}

	@Override
	public ValueEntity getValueEntity(final String path) throws UnresolvedPathException {
		final Matcher m = path == null ? null : PATH.matcher(path);
		if (m == null || !m.matches()) {
			throw new UnresolvedPathException("bad path " + path);
		}
		// Unlike getValue, a row prefix here only resolves ids of that table; a root id after a
		// row prefix fails.
		ModelEntity scope = root;
		if (m.group(1) != null) {
			final List<ModelEntity> rows = tables.get(m.group(1));
			final int index = Integer.parseInt(m.group(2));
			if (rows == null || index >= rows.size()) {
				throw new UnresolvedPathException("no row " + path);
			}
			scope = rows.get(index);
		}
		final String id = m.group(3);
		if (definition.getField(scope.getTableId(), id) == null) {
			throw new UnresolvedPathException("unknown path " + path);
		}
		return new ValueEntity(scope, id);
	}

	@Override
	public ModelEntity getRoot() {
		return root;
	}

	@Override
	public com.calbetra.fk.B.H.ModelValidation getValidation() {
		return new com.calbetra.fk.B.H.ModelValidation(new Validator(this));
	}

	@Override
	public com.calbetra.fk.B.D.ModelTranslations getTranslations() {
		return new com.calbetra.fk.B.D.ModelTranslations(definition);
	}

	@Override
	public com.calbetra.core.MetaVersion getMetaVersionInfo() {
		final com.calbetra.core.MetaVersion metaVersion = com.calbetra.core.MetaVersions.find(definition.getId());
		if (metaVersion == null) {
			throw new IllegalStateException("meta version not listed: " + definition.getId());
		}
		return metaVersion;
	}

	@Override
	public ModelTools getModelTools() {
		return new ModelTools(this);
	}

	/** Sets the visited dialogs (an empty list starts the wizard afresh, e.g. after an import). */
	public void setVisitedDialogs(final List<?> visitedDialogs) {
		// A null list leaves the set empty; each element is stored as its String.valueOf, and
		// duplicates collapse.
		visited.clear();
		if (visitedDialogs != null) {
			for (final Object o : visitedDialogs) {
				visited.add(String.valueOf(o));
			}
		}
	}

	/** The import definitions of the meta version. */
	public ImportDefinitions getImportDefinitions() {
		return new ImportDefinitions(definition);
	}

	@Override
	public void write(final OutputStream out) throws IOException {
		toStored().write(out);
	}

	// ---- fields, values and rows

	@Override
	public String getMetaVersion() {
		return definition.getId();
	}

	@Override
	public boolean hasField(final String id) {
		return definition.findField(id) != null;
	}

	@Override
	public Object getValue(final String id) {
		return getValue(root, id);
	}

	@Override
	public Object getValue(final ModelEntity scope, final String id) {
		final ModelEntity s = scope == null ? root : scope;
		final Field field = field(s, id);
		// A root field asked for from a row scope is read from the root.
		if (field.getTable() == null && !s.isRoot()) {
			return root.rawGet(id);
		}
		// A table field yields its rows, a label holds nothing, every other type its stored value.
		switch (field.getType()) {
		case TABLE:
			return getRows(id);
		case LABEL:
			return null;
		default:
			return s.rawGet(id);
		}
	}

	@Override
	public void setValue(final String id, final Object value) {
		setValue(root, id, value);
	}

	@Override
	public void setValue(final ModelEntity scope, final String id, final Object value) {
		ModelEntity s = scope == null ? root : scope;
		final Field field = field(s, id);
		// A root field is always stored on the root, even when a row scope was given.
		if (field.getTable() == null) {
			s = root;
		}
		if (field.getType() == Type.TABLE || field.getType() == Type.LABEL) {
			throw new IllegalArgumentException(String.format("%s holds no value", id));
		}
		final Object converted = convert(field, value);
		final Object old = s.rawGet(id);
		// The comparison is made after conversion, so writing "1'234" to a LONG field that holds
		// 1234 fires nothing and recomputes nothing.
		if (Objects.equals(old, converted)) {
			return;
		}
		s.rawPut(id, converted);
		// The user's change is listed first; recompute appends the derived changes after it, so
		// listeners see cause before effect.
		final List<com.calbetra.fk.impl.M.ModelChangedEvent> changes = new ArrayList<>();
		changes.add(new com.calbetra.fk.impl.M.ModelChangedEvent(this, s.pathOf(id), old, converted));
		recompute(changes);
		fire(changes);
	}

	@Override
	public Class<?> getValueType(final String id) {
		final Field field = definition.findField(id);
		if (field == null) {
			throw new IllegalArgumentException("unknown id " + id);
		}
		return field.getType().getJavaType();
	}

	@Override
	public String getLabel(final String id) {
		final String text = definition.getText(id);
		return text != null ? text : id;
	}

	@Override
	public Map<String, String> getCodeList(final String id) {
		final Field field = definition.findField(id);
		// A field without its own code list, or an unknown id, uses the list named by the id
		// itself; no list gives an empty map.
		final String listId = field != null && field.getCodeList() != null ? field.getCodeList() : id;
		final Map<String, String> list = definition.getCodeList(listId);
		return list != null ? list : Collections.emptyMap();
	}

	@Override
	public boolean isRequired(final String id) {
		final Field field = definition.findField(id);
		return field != null && field.isRequired();
	}

	@Override
	public boolean isDerived(final String id) {
		final Field field = definition.findField(id);
		// Derived rules of table columns are keyed "table.id", the same form recompute splits at
		// the dot. An initial() rule does not count as derived, since it only fills an empty
		// field.
		final String key = field != null && field.getTable() != null ? field.getTable() + "." + id : id;
		final String rule = definition.getDerived().get(key);
		return rule != null && !rule.startsWith("initial(");
	}

	@Override
	public List<ModelEntity> getRows(final String tableId) {
		final List<ModelEntity> rows = tables.get(tableId);
		if (rows == null) {
			throw new IllegalArgumentException("unknown table " + tableId);
		}
		return Collections.unmodifiableList(rows);
	}

	@Override
	public ModelEntity addRow(final String tableId) {
		final List<ModelEntity> rows = tables.get(tableId);
		if (rows == null) {
			throw new IllegalArgumentException("unknown table " + tableId);
		}
		// The new row's index is the row count before adding: with 2 rows it gets index 2, and the
		// event carries old size 2 and new size 3.
		final ModelEntity row = new ModelEntity(this, tableId, rows.size());
		for (final Field field : definition.getTableFields(tableId).values()) {
			if (field.getDefaultText() != null) {
				row.rawPut(field.getId(), convert(field, field.getDefaultText()));
			}
		}
		rows.add(row);
		final List<com.calbetra.fk.impl.M.ModelChangedEvent> changes = new ArrayList<>();
		changes.add(new com.calbetra.fk.impl.M.ModelChangedEvent(this, tableId, rows.size() - 1, rows.size()));
		recompute(changes);
		fire(changes);
		return row;
	}

	@Override
	public void removeRow(final ModelEntity row) {
		final List<ModelEntity> rows = tables.get(row.getTableId());
		if (rows == null || !rows.remove(row)) {
			throw new IllegalArgumentException("not a row of this model: " + row);
		}
		// Renumbering keeps each row's index equal to its position, so paths like "table[i]" keep
		// naming the same list slot after a removal.
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).setIndex(i);
		}
		final List<com.calbetra.fk.impl.M.ModelChangedEvent> changes = new ArrayList<>();
		// The old size is the current size plus the removed row.
		changes.add(new com.calbetra.fk.impl.M.ModelChangedEvent(this, row.getTableId(), rows.size() + 1, rows.size()));
		recompute(changes);
		fire(changes);
	}

	@Override
	public Registration addChangeListener(final ModelChangeListener listener) {
		listeners().add(listener);
		// A copy-on-write list lets a listener remove itself while fire iterates, without a
		// ConcurrentModificationException.
		return () -> listeners().remove(listener);
	}

	// ---- dialogs

	/** The value of X_ModelType, or null. */
	public String getModelType() {
		// Null when the definition has no X_ModelType field or the field is empty.
		final Object type = definition.getField("X_ModelType") != null ? root.rawGet("X_ModelType") : null;
		return type != null ? type.toString() : null;
	}

	/**
	 * Whether a dialog node shows: its model types hold the current type, its condition holds, its
	 * parent shows; a node with children shows when one of its children shows.
	 */
	public boolean isDialogVisible(final String dialogId) {
		final Dialog dialog = definition.getDialog(dialogId);
		if (dialog == null || !ownVisible(dialog)) {
			return false;
		}
		// Every ancestor must pass its own checks too. A leaf then shows, and a category shows
		// only when at least one child shows, which rechecks that child's ancestors again.
		for (Dialog p = parent(dialog); p != null; p = parent(p)) {
			if (!ownVisible(p)) {
				return false;
			}
		}
		if (dialog.getChildren().isEmpty()) {
			return true;
		}
		for (final Dialog child : dialog.getChildren()) {
			if (isDialogVisible(child.getId())) {
				return true;
			}
		}
		return false;
	}

	/** The visible steps (leaf dialogs, i.e. routes) in tree order. */
	public List<String> getVisibleSteps() {
		final List<String> result = new ArrayList<>();
		for (final Dialog dialog : definition.getDialogsInOrder()) {
			// Only leaves are steps; categories never appear in this list.
			if (dialog.getChildren().isEmpty() && isDialogVisible(dialog.getId())) {
				result.add(dialog.getId());
			}
		}
		return result;
	}

	/** The dialog showing a field (path or id): the first visible one of its dialogs, else its first one; null if none. */
	public String getDialogOf(final String path) {
		final Field field = fieldOfPath(path);
		if (field == null) {
			return null;
		}
		List<String> dialogs = field.getDialogs();
		// A table column without dialogs of its own is shown where its table field is shown.
		if (dialogs.isEmpty() && field.getTable() != null) {
			dialogs = definition.getField(field.getTable()).getDialogs();
		}
		for (final String d : dialogs) {
			if (isDialogVisible(d)) {
				return d;
			}
		}
		// With no dialog visible, the first one is still returned, so a link keeps a target.
		return dialogs.isEmpty() ? null : dialogs.get(0);
	}

	/** The field a path names ("X_FIRMA", "branches[0].branchCity", "branches"), or null. */
	public Field fieldOfPath(final String path) {
		if (path == null) {
			return null;
		}
		final Matcher m = PATH.matcher(path);
		if (!m.matches()) {
			return null;
		}
		if (m.group(1) != null) {
			// "branches[0]" with an empty id names the table field itself; with an id it names the
			// column of that table.
			return m.group(3).isEmpty() ? definition.getField(m.group(1))
					: definition.getField(m.group(1), m.group(3));
		}
		return definition.findField(m.group(3));
	}

	public void markVisited(final String dialogId) {
		visited.add(dialogId);
	}

	public boolean isVisited(final String dialogId) {
		return visited.contains(dialogId);
	}

	private boolean ownVisible(final Dialog dialog) {
		// An empty type list means every model type; a non-empty list without the current type
		// hides the dialog.
		if (!dialog.getTypes().isEmpty() && !dialog.getTypes().contains(getModelType())) {
			return false;
		}
		if (dialog.getCondition() != null) {
			// A condition has the form "id=value&id=value", each part compared, trimmed, with the
			// toString of the root value: "X_A=1 & X_B=true" holds when X_A holds 1L and X_B holds
			// true; an empty value fails the part.
			for (final String part : dialog.getCondition().split("&")) {
				final int eq = part.indexOf('=');
				final Object value = root.rawGet(part.substring(0, eq).trim());
				if (value == null || !value.toString().equals(part.substring(eq + 1).trim())) {
					return false;
				}
			}
		}
		return true;
	}

	private Dialog parent(final Dialog dialog) {
		return dialog.getParent() == null ? null : definition.getDialog(dialog.getParent());
	}

	// ---- storing

	/** The stored form of the model. */
	public StoredModel toStored() {
		final StoredModel stored = new StoredModel();
		stored.metaVersion = definition.getId();
		stored.visited.addAll(visited);
		// Row values are copied into fresh maps in row order, and a table without rows is stored
		// as an empty list.
		stored.values.putAll(root.getValues());
		for (final Map.Entry<String, List<ModelEntity>> t : tables.entrySet()) {
			final List<Map<String, Object>> rows = new ArrayList<>();
			for (final ModelEntity row : t.getValue()) {
				rows.add(new LinkedHashMap<>(row.getValues()));
			}
			stored.tables.put(t.getKey(), rows);
		}
		return stored;
	}

	/**
	 * Fills the model from stored values: values of ids the definition does not know, or that do
	 * not fit their type, are left out and returned. No listener is told.
	 */
	public List<String> fill(final StoredModel stored, final Set<String> excludedIds) {
		// Root values are merged over the current ones, not cleared first. Each stored table known
		// to the definition and not excluded has its rows replaced; a table missing from the
		// stored form keeps its rows.
		final List<String> skipped = new ArrayList<>();
		for (final Map.Entry<String, Object> e : stored.values.entrySet()) {
			putStored(root, e.getKey(), e.getValue(), excludedIds, skipped);
		}
		for (final Map.Entry<String, List<Map<String, Object>>> t : stored.tables.entrySet()) {
			final List<ModelEntity> rows = tables.get(t.getKey());
			// A skipped table is reported by its table id, a skipped value by its path, e.g.
			// "branches[0].x".
			if (rows == null || (excludedIds != null && excludedIds.contains(t.getKey()))) {
				skipped.add(t.getKey());
				continue;
			}
			rows.clear();
			for (final Map<String, Object> values : t.getValue()) {
				// Rows are rebuilt in stored order, each with its position as index, before their
				// values are put.
				final ModelEntity row = new ModelEntity(this, t.getKey(), rows.size());
				rows.add(row);
				for (final Map.Entry<String, Object> e : values.entrySet()) {
					putStored(row, e.getKey(), e.getValue(), excludedIds, skipped);
				}
			}
		}
		// Derived values are brought up to date, but the events are dropped; fireReplaced tells
		// the listeners.
		recompute(new ArrayList<>());
		return skipped;
	}

	private void putStored(final ModelEntity scope, final String id, final Object value, final Set<String> excludedIds,
			final List<String> skipped) {
		// Only ids of the scope's own table are accepted here, so a root id inside a row map is
		// skipped rather than redirected to the root.
		final Field field = definition.getField(scope.getTableId(), id);
		if (field == null || field.getType() == Type.TABLE || field.getType() == Type.LABEL
				|| (excludedIds != null && excludedIds.contains(id))) {
			skipped.add(scope.pathOf(id));
			return;
		}
		// A conversion failure skips just that one value; a null or blank value removes the
		// field's entry.
		try {
			scope.rawPut(id, convert(field, value));
		}
		catch (IllegalArgumentException e) {
			skipped.add(scope.pathOf(id));
		}
	}

	/** Tells the listeners that the whole model changed (after a fill). */
	public void fireReplaced() {
		// An empty path with null old and new values stands for a change of the whole model.
		fire(Collections.singletonList(new com.calbetra.fk.impl.M.ModelChangedEvent(this, "", null, null)));
	}

	// ---- internals

	private Field field(final ModelEntity scope, final String id) {
		Field field = definition.getField(scope.getTableId(), id);
		// From a row scope, an id not among the table's columns falls back to a root field; an
		// unknown id throws.
		if (field == null && !scope.isRoot()) {
			field = definition.getField(id);
		}
		if (field == null) {
			throw new IllegalArgumentException(String.format("unknown id %s in %s", id, scope));
		}
		return field;
	}

	private List<ModelChangeListener> listeners() {
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<>();
		}
		return listeners;
	}

	private void fire(final List<com.calbetra.fk.impl.M.ModelChangedEvent> changes) {
		// Each change reaches every listener before the next change is sent.
		for (final com.calbetra.fk.impl.M.ModelChangedEvent change : changes) {
			for (final ModelChangeListener listener : listeners()) {
				listener.modelChanged(change);
			}
		}
	}

	/** Recomputes the derived values in definition order, adding a change for each value that changed. */
	private void recompute(final List<com.calbetra.fk.impl.M.ModelChangedEvent> changes) {
		// A single pass in the definition's rule order: a rule reading another derived value sees
		// its new value only when that rule came earlier.
		for (final Map.Entry<String, String> rule : definition.getDerived().entrySet()) {
			final String target = rule.getKey();
			final int dot = target.indexOf('.');
			if (dot > 0) {
				// A "table.id" target is derived separately in each row of the table; a table
				// without rows derives nothing.
				for (final ModelEntity row : tables.getOrDefault(target.substring(0, dot), Collections.emptyList())) {
					derive(row, target.substring(dot + 1), rule.getValue(), changes);
				}
			}
			else {
				derive(root, target, rule.getValue(), changes);
			}
		}
	}

	private void derive(final ModelEntity scope, final String id, final String rule, final List<com.calbetra.fk.impl.M.ModelChangedEvent> changes) {
		final Field field = definition.getField(scope.getTableId(), id);
		if (field == null) {
			throw new IllegalStateException("derived value for unknown field " + id);
		}
		final Object old = scope.rawGet(id);
		if (rule.startsWith("initial(") && old != null) {
			// an initial value is only proposed while the field is empty
			return;
		}
		// The rule result is converted to the target's type: an add() total of 12.50 becomes
		// "12.5" in a STRING field and 13 in a LONG field.
		final Object value = convert(field, evaluate(scope, rule));
		if (!Objects.equals(old, value)) {
			scope.rawPut(id, value);
			changes.add(new com.calbetra.fk.impl.M.ModelChangedEvent(this, scope.pathOf(id), old, value));
		}
	}

	/**
	 * Rules: {@code copy(id)}, {@code initial(id)} (a copy made only while the target is empty), {@code sum(table.id)} (column total), {@code add(a,b,...)},
	 * {@code sub(a,b,...)} (first minus the others; in both an operand {@code -id} is subtracted), {@code const(text)}, {@code label(id)} (the code list text of the value). Empty operands count as 0;
	 * a result of only empty operands is empty.
	 */
	private Object evaluate(final ModelEntity scope, final String rule) {
		final Matcher m = RULE.matcher(rule);
		if (!m.matches()) {
			throw new IllegalStateException("bad rule " + rule);
		}
		final String args = m.group(2);
		switch (m.group(1)) {
		case "const":
			return args;
		case "copy":
		case "initial":
			// The operand is read from the scope's table when it has such a column, else from the
			// root.
			return read(scope, args.trim());
		case "label": {
			final Object code = read(scope, args.trim());
			// Each code is shown by its code list text, or as itself when the list lacks it.
			return code == null ? null : getCodeList(args.trim()).getOrDefault(code.toString(), code.toString());
		}
		case "sum": {
			// The argument is "table.id"; only numeric cells count, so cells 10, empty and 2.5
			// give 12.5, and a table with no numeric cell gives null.
			final int dot = args.indexOf('.');
			BigDecimal total = null;
			for (final ModelEntity row : tables.getOrDefault(args.substring(0, dot).trim(), Collections.emptyList())) {
				total = plus(total, row.rawGet(args.substring(dot + 1).trim()), 1);
			}
			return total;
		}
		case "add":
		case "sub": {
			BigDecimal total = null;
			boolean first = true;
			for (final String operand : ModelDefinition.split(args)) {
				// An operand is subtracted when it starts with "-", or when it is any operand of
				// sub() after the first: with a=10, b=3, c=2, sub(a,b,-c) gives 5 and add(a,-b)
				// gives 7.
				final boolean minus = operand.startsWith("-") || (!first && "sub".equals(m.group(1)));
				total = plus(total, read(scope, operand.startsWith("-") ? operand.substring(1) : operand), minus ? -1 : 1);
				first = false;
			}
			return total;
		}
		default:
			throw new IllegalStateException("unknown rule " + rule);
		}
	}

	private Object read(final ModelEntity scope, final String id) {
		if (definition.getField(scope.getTableId(), id) != null) {
			return scope.rawGet(id);
		}
		return root.rawGet(id);
	}

	/**
	 * Values that are not numbers, null included, are ignored. Going through toString makes a
	 * Double 0.1 count as exactly 0.1, not its binary expansion.
	 */
	private static BigDecimal plus(final BigDecimal total, final Object value, final int sign) {
		if (!(value instanceof Number)) {
			return total;
		}
		final BigDecimal v = new BigDecimal(value.toString()).multiply(BigDecimal.valueOf(sign));
		return total == null ? v : total.add(v);
	}

	/** Converts a value to the type of a field; null and blank text give null. */
	static Object convert(final Field field, final Object value) {
		// Null and blank text clear the field whatever its type.
		if (value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
			return null;
		}
		try {
			switch (field.getType()) {
			case LONG:
				if (value instanceof Number) {
					// Floating values are rounded half up by Math.round (2.5 gives 3, -2.5 gives
					// -2); integral ones are taken by longValue.
					return value instanceof Double || value instanceof Float || value instanceof BigDecimal
							? Math.round(((Number) value).doubleValue()) : ((Number) value).longValue();
				}
				if (value instanceof String) {
					// Text is cleaned, then rounded half up: "1'234,5" gives 1235. A number
					// outside the long range makes longValueExact throw, and the catch below
					// reports it.
					return new BigDecimal(number((String) value)).setScale(0, java.math.RoundingMode.HALF_UP)
							.longValueExact();
				}
				break;
			case DOUBLE:
				if (value instanceof Number) {
					return ((Number) value).doubleValue();
				}
				if (value instanceof String) {
					return Double.valueOf(number((String) value));
				}
				break;
			case BOOLEAN:
				if (value instanceof Boolean) {
					return value;
				}
				// Only "true" or "false", in any case, are accepted; any other text falls through
				// to the final throw.
				if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
					return Boolean.valueOf(value.toString());
				}
				break;
			case STRING:
				// A BigDecimal is written without trailing zeros and without an exponent, so 12.50
				// gives "12.5".
				if (value instanceof BigDecimal) {
					return ((BigDecimal) value).stripTrailingZeros().toPlainString();
				}
				return value.toString();
			case DATE:
				if (value instanceof LocalDate) {
					return value;
				}
				if (value instanceof LocalDateTime) {
					return ((LocalDateTime) value).toLocalDate();
				}
				if (value instanceof java.util.Date) {
					// A java.util.Date takes its day in the system default time zone; text must be
					// an ISO date such as "2020-01-31" (an illustrative format, not a stored
					// value).
					return ((java.util.Date) value).toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
				}
				if (value instanceof String) {
					return LocalDate.parse(((String) value).trim());
				}
				break;
			// Types not handled above, such as TABLE and LABEL, take no value and reach the final
			// throw.
			default:
				break;
			}
		}
		catch (RuntimeException e) {
			// Parse and arithmetic failures become IllegalArgumentException with the cause kept,
			// so putStored needs to catch only one type.
			throw new IllegalArgumentException(String.format("%s: %s is no %s", field.getId(), value, field.getType()), e);
		}
		throw new IllegalArgumentException(String.format("%s: %s is no %s", field.getId(), value, field.getType()));
	}

	/** Number text: spaces and the Swiss thousands separators removed, a decimal comma made a point. */
	private static String number(final String text) {
		// Removes both apostrophe forms and spaces, then turns a comma into a point: "1'234,50"
		// gives "1234.50".
		return text.trim().replace("'", "").replace("’", "").replace(" ", "").replace(',', '.');
	}
}
