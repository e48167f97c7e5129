// Stand-in for org.vaadin.textfieldformatter.CustomStringBlockFormatter of the Vaadin add-on
// "textfield-formatter" (not served). A small working replacement with only the members the
// program calls: Options with blocks and delimiters, and extend(field), which formats the field's
// value into the blocks while the user types (in the browser) and on every value change (on the
// server).
package org.vaadin.textfieldformatter;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasValue;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import elemental.json.Json;
import elemental.json.JsonArray;

/**
 * Formats the value of a text field into blocks of given lengths separated by delimiters, e.g.
 * blocks 4,4,4,4 with delimiter "-" turn "ABCDEFGHIJKLMNOP" into "ABCD-EFGH-IJKL-MNOP". Characters
 * beyond the sum of the blocks are dropped. When there are fewer delimiters than gaps between
 * blocks, the last delimiter is used for the remaining gaps.
 */
public class CustomStringBlockFormatter implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String CLIENT_SCRIPT = "const field = this; const blocks = $0; const delimiters = $1;"
			+ "if (field.__ifBlockFormatter) { field.removeEventListener('input', field.__ifBlockFormatter); }"
			+ "const format = function (value) {"
			+ "  let raw = value || '';"
			+ "  delimiters.forEach(function (d) { if (d) { raw = raw.split(d).join(''); } });"
			+ "  let result = ''; let pos = 0;"
			+ "  for (let i = 0; i < blocks.length && pos < raw.length; i++) {"
			+ "    if (i > 0) { result += delimiters.length ? delimiters[Math.min(i - 1, delimiters.length - 1)] : ''; }"
			+ "    result += raw.substr(pos, blocks[i]); pos += blocks[i];"
			+ "  }"
			+ "  return result;"
			+ "};"
			+ "field.__ifBlockFormatter = function () { const f = format(field.value); if (f !== field.value) { field.value = f; } };"
			+ "field.addEventListener('input', field.__ifBlockFormatter);";

	private final Options options;

	public CustomStringBlockFormatter(Options options) {
		this.options = Objects.requireNonNull(options);
	}

	/**
	 * Formats the value of the field from now on. The field must be a component with a String
	 * value (a text field).
	 */
	@SuppressWarnings("unchecked")
	public void extend(Component field) {
		final HasValue<?, String> valueField = (HasValue<?, String>) field;
		valueField.addValueChangeListener(e -> {
			final String value = e.getValue();
			final String formatted = format(value);
			if (value != null && !formatted.equals(value)) {
				valueField.setValue(formatted);
			}
		});
		final JsonArray blocks = Json.createArray();
		for (int i = 0; i < options.blocks.length; i++) {
			blocks.set(i, options.blocks[i]);
		}
		final JsonArray delimiters = Json.createArray();
		for (int i = 0; i < options.delimiters.length; i++) {
			delimiters.set(i, options.delimiters[i]);
		}
		field.addAttachListener(e -> field.getElement().executeJs(CLIENT_SCRIPT, blocks, delimiters));
		if (field.getUI().isPresent()) {
			field.getElement().executeJs(CLIENT_SCRIPT, blocks, delimiters);
		}
	}

	/** The value formatted into the blocks. */
	String format(String value) {
		if (value == null) {
			return "";
		}
		String raw = value;
		for (final String delimiter : options.delimiters) {
			if (delimiter != null && !delimiter.isEmpty()) {
				raw = raw.replace(delimiter, "");
			}
		}
		final StringBuilder result = new StringBuilder();
		int pos = 0;
		for (int i = 0; i < options.blocks.length && pos < raw.length(); i++) {
			if (i > 0 && options.delimiters.length > 0) {
				result.append(options.delimiters[Math.min(i - 1, options.delimiters.length - 1)]);
			}
			final int end = Math.min(raw.length(), pos + options.blocks[i]);
			result.append(raw, pos, end);
			pos = end;
		}
		return result.toString();
	}

	/** The blocks and delimiters of a formatter. */
	public static class Options implements Serializable {

		private static final long serialVersionUID = 1L;

		private int[] blocks = new int[0];
		private String[] delimiters = new String[0];

		public void setBlocks(int... blocks) {
			this.blocks = blocks == null ? new int[0] : Arrays.copyOf(blocks, blocks.length);
		}

		public void setDelimiters(String... delimiters) {
			this.delimiters = delimiters == null ? new String[0] : Arrays.copyOf(delimiters, delimiters.length);
		}
	}
}
