/*
 * Stand-in for the client side of the Vaadin add-on "textfield-formatter" (not served), used by
 * org.vaadin.textfieldformatter.CustomStringBlockFormatter: applies cleave.js with the given blocks
 * and delimiters to the input of a text field, so that its value is formatted while the user types.
 */
import Cleave from 'cleave.js';

window.textfieldformatterBlocks = function (field, options) {
	const input = field.inputElement;
	if (!input) {
		// The text field renders its input once it is upgraded.
		customElements.whenDefined(field.localName).then(() => requestAnimationFrame(() => {
			if (field.inputElement) {
				window.textfieldformatterBlocks(field, options);
			}
		}));
		return;
	}
	if (field.__textfieldformatter) {
		field.__textfieldformatter.destroy();
	}
	field.__textfieldformatter = new Cleave(input, {
		blocks: options.blocks,
		delimiters: options.delimiters,
		// the text field has read the input before cleave.js formats it: its value follows the
		// formatted input, so that the server gets what the user sees
		onValueChanged: () => {
			if (field.value !== input.value) {
				field.value = input.value;
			}
		}
	});
};
