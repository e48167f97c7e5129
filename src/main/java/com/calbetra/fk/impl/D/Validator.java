/*
 * Collects validation entries for a form model, grouped by the dialog that shows each field.
 * byDialog seeds an empty list for each visible step, then walks every field of the definition: a
 * table field has each of its rows checked against each of its row fields, any other non-label
 * field is checked on the root, for required values and code-list membership. After that each
 * check of the definition is applied as a rule. Every entry passes through add, which keeps it
 * only when its path's dialog already has a list. Both validate methods only flatten or pick from
 * that map, so every call recomputes everything.
 */
package com.calbetra.fk.impl.D;

import com.calbetra.fk.B.H.ValidationEntry;
import com.calbetra.fk.B.R.ModelEntity;
import com.calbetra.fk.B.R.ValidationLink;
import com.calbetra.fk.impl.D.ModelDefinition.Check;
import com.calbetra.fk.impl.D.ModelDefinition.Field;
import com.calbetra.fk.impl.D.ModelDefinition.Type;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks a model. Each entry belongs to the dialog showing its field ({@link AbstractFormModel#getDialogOf(String)});
 * fields of hidden dialogs are not checked. A required field left empty, or a value outside its
 * code list, is an ERROR; the {@code [checks]} of the definition add further entries.
 */
public final class Validator implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Splits a rule such as "min(10)" into its lowercase name and raw argument; the greedy group
	 * runs to the last closing parenthesis, so "pattern(a(b))" gives the argument "a(b)".
	 */
	private static final Pattern RULE = Pattern.compile("^([a-z]+)\\((.*)\\)$");

	private final AbstractFormModel model;

	public Validator(final AbstractFormModel model) {
		this.model = model;
	}

	/** The entries of all visible dialogs, in dialog order. */
	public List<ValidationEntry> validate() {
		// The map is seeded in visible-step order, so the flattened list is grouped by dialog, and
		// within a dialog entries keep the order they were found in.
		final Map<String, List<ValidationEntry>> byDialog = byDialog();
		final List<ValidationEntry> result = new ArrayList<>();
		byDialog.values().forEach(result::addAll);
		return result;
	}

	/** The entries of one dialog. */
	public List<ValidationEntry> validate(final String dialogId) {
		final List<ValidationEntry> entries = byDialog().get(dialogId);
		// A hidden or unknown dialog has no key in the map and gets a fresh empty list rather than
		// null.
		return entries != null ? entries : new ArrayList<>();
	}

	/** The entries by dialog, only visible dialogs, in tree order. */
	public Map<String, List<ValidationEntry>> byDialog() {
		// The seeding is required: add drops any entry whose dialog has no list here, which is how
		// hidden dialogs are left out.
		final Map<String, List<ValidationEntry>> result = new LinkedHashMap<>();
		for (final String step : model.getVisibleSteps()) {
			result.put(step, new ArrayList<>());
		}
		final ModelDefinition def = model.getDefinition();
		for (final Field field : def.getFields().values()) {
			if (field.getType() == Type.TABLE) {
				// The table field itself is never checked for required or code list; only the
				// values in its rows are.
				for (final ModelEntity row : model.getRows(field.getId())) {
					for (final Field rowField : def.getTableFields(field.getId()).values()) {
						checkValue(result, row, rowField);
					}
				}
			}
			else if (field.getType() != Type.LABEL) {
				// Label fields carry no value and are skipped.
				checkValue(result, model.getRoot(), field);
			}
		}
		// Checks run after all field checks, so their entries follow the field entries within each
		// dialog's list.
		for (final Check check : def.getChecks()) {
			applyCheck(result, check);
		}
		return result;
	}

	private void checkValue(final Map<String, List<ValidationEntry>> result, final ModelEntity scope, final Field field) {
		final Object value = scope.rawGet(field.getId());
		// Empty means null or a string that is blank after trimming, so "  " is an error;
		// non-string values such as Boolean.FALSE or 0L count as filled.
		if (field.isRequired() && (value == null || (value instanceof String && ((String) value).trim().isEmpty()))) {
			add(result, com.calbetra.fk.B.H.Severity.ERROR, scope.pathOf(field.getId()), "Pflichtfeld: bitte ausfüllen.");
		}
		else if (value != null && field.getCodeList() != null) {
			// The code-list test is skipped when the required error was already raised, and when
			// the named code list is not found; values compare by toString, so Long 3 matches the
			// code "3".
			final Map<String, String> codes = model.getDefinition().getCodeList(field.getCodeList());
			if (codes != null && !codes.containsKey(value.toString())) {
				add(result, com.calbetra.fk.B.H.Severity.ERROR, scope.pathOf(field.getId()),
						String.format("Der Wert «%s» ist nicht zulässig.", value));
			}
		}
	}

	/**
	 * Rules: {@code minrows(n)} on a table, {@code after(otherDate)}, {@code pattern(regex)},
	 * {@code min(n)}, {@code max(n)}, {@code requiredif(id=value)}. A target {@code table.id} is
	 * checked in every row.
	 */
	private void applyCheck(final Map<String, List<ValidationEntry>> result, final Check check) {
		// valueOf throws IllegalArgumentException for a severity name the enum does not have,
		// which aborts the whole validation.
		final com.calbetra.fk.B.H.Severity severity = com.calbetra.fk.B.H.Severity.valueOf(check.getSeverity());
		final Matcher m = RULE.matcher(check.getRule());
		// A malformed rule is a definition error and throws instead of producing an entry.
		if (!m.matches()) {
			throw new IllegalStateException("bad check rule " + check.getRule());
		}
		final String rule = m.group(1);
		final String arg = m.group(2).trim();
		final String target = check.getTarget();
		if ("minrows".equals(rule)) {
			// The entry's path is the table id itself, so it lands in the dialog of the table; a
			// non-numeric argument throws NumberFormatException.
			if (model.getRows(target).size() < Integer.parseInt(arg)) {
				add(result, severity, target, check.getMessage());
			}
			return;
		}
		final int dot = target.indexOf('.');
		// A target "branches.branchCity" checks branchCity in every row of branches; a target with
		// no dot, or one starting with a dot (dot 0), is read on the root as a whole.
		if (dot > 0) {
			for (final ModelEntity row : model.getRows(target.substring(0, dot))) {
				checkRule(result, severity, row, target.substring(dot + 1), rule, arg, check.getMessage());
			}
		}
		else {
			checkRule(result, severity, model.getRoot(), target, rule, arg, check.getMessage());
		}
	}

	private void checkRule(final Map<String, List<ValidationEntry>> result, final com.calbetra.fk.B.H.Severity severity, final ModelEntity scope,
			final String id, final String rule, final String arg, final String message) {
		final Object value = scope.rawGet(id);
		boolean failed;
		switch (rule) {
		case "after": {
			// At the root the other date is read directly; in a row it is resolved through the
			// model with the row as scope.
			final Object other = scope.isRoot() ? scope.rawGet(arg) : model.getValue(scope, arg);
			// Fails only when both are dates and the value is not strictly later: value 2024-03-01
			// against other 2024-03-01 fails, while a missing date on either side passes.
			failed = value instanceof LocalDate && other instanceof LocalDate
					&& !((LocalDate) value).isAfter((LocalDate) other);
			break;
		}
		case "pattern":
			// String.matches needs the whole text to match the regex; a null value passes.
			failed = value != null && !value.toString().matches(arg);
			break;
		case "min":
			// Only Number values are compared, as doubles: Long 5 with "min(10)" gives 5.0 < 10.0,
			// so it fails; null or text values pass.
			failed = value instanceof Number && ((Number) value).doubleValue() < Double.parseDouble(arg);
			break;
		case "max":
			failed = value instanceof Number && ((Number) value).doubleValue() > Double.parseDouble(arg);
			break;
		case "requiredif": {
			final int eq = arg.indexOf('=');
			// The argument must hold '=', and the condition is always read from the root, even
			// when the target is a row field.
			final Object condition = model.getRoot().rawGet(arg.substring(0, eq).trim());
			// With "requiredif(married=true)" and root married = Boolean.TRUE, "true" equals
			// "true", so a null or blank target value fails.
			failed = condition != null && condition.toString().equals(arg.substring(eq + 1).trim())
					&& (value == null || value.toString().trim().isEmpty());
			break;
		}
		default:
			throw new IllegalStateException("unknown check rule " + rule);
		}
		if (failed) {
			add(result, severity, scope.pathOf(id), message);
		}
	}

	private void add(final Map<String, List<ValidationEntry>> result, final com.calbetra.fk.B.H.Severity severity, final String path,
			final String message) {
		// A path that belongs to no dialog yields null and is dropped, just like a hidden dialog.
		final String dialog = model.getDialogOf(path);
		final List<ValidationEntry> entries = dialog != null ? result.get(dialog) : null;
		// only fields of visible dialogs are checked
		if (entries != null) {
			// The link carries only the path; its second part is left null.
			entries.add(new ValidationEntry(severity, new ValidationLink(path, null), message));
		}
	}
}
