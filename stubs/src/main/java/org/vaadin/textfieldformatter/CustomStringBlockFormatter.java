// Stand-in for org.vaadin.textfieldformatter.CustomStringBlockFormatter of the Vaadin add-on
// "textfield-formatter" (not served). A small working replacement with only the members the
// program calls: Options with blocks and delimiters, and extend(field), which hands them on to the
// npm package cleave.js (through the module textfieldformatter/block-formatter.js of this stand-in)
// so that the field's value is formatted into the blocks while the user types, in the browser.
package org.vaadin.textfieldformatter;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.dependency.NpmPackage;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

import elemental.json.Json;
import elemental.json.JsonArray;
import elemental.json.JsonObject;

/**
 * Formats the value of a text field into blocks of given lengths separated by delimiters while the
 * user types, e.g. blocks 4,4,4,4 with delimiter "-" turn "ABCDEFGHIJKLMNOP" into
 * "ABCD-EFGH-IJKL-MNOP". Characters beyond the sum of the blocks are dropped. When there are fewer
 * delimiters than gaps between blocks, the last delimiter is used for the remaining gaps.
 */
@NpmPackage(value = "cleave.js", version = "1.6.0")
@JsModule("./textfieldformatter/block-formatter.js")
public class CustomStringBlockFormatter implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String CLIENT_SCRIPT = "window.textfieldformatterBlocks(this, $0)";

	private final Options options;

	public CustomStringBlockFormatter(Options options) {
		this.options = Objects.requireNonNull(options);
	}

	/**
	 * Formats the value of the field from now on. The field must be a text field.
	 */
	public void extend(Component field) {
		final JsonArray blocks = Json.createArray();
		for (int i = 0; i < options.blocks.length; i++) {
			blocks.set(i, options.blocks[i]);
		}
		final JsonArray delimiters = Json.createArray();
		for (int i = 0; i < options.delimiters.length; i++) {
			delimiters.set(i, options.delimiters[i]);
		}
		final JsonObject cleaveOptions = Json.createObject();
		cleaveOptions.put("blocks", blocks);
		cleaveOptions.put("delimiters", delimiters);
		field.addAttachListener(e -> field.getElement().executeJs(CLIENT_SCRIPT, cleaveOptions));
		if (field.getUI().isPresent()) {
			field.getElement().executeJs(CLIENT_SCRIPT, cleaveOptions);
		}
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
