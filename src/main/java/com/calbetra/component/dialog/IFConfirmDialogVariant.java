package com.calbetra.component.dialog;

import com.vaadin.flow.component.dependency.CssImport;

/**
 * Width variants of the confirm dialogs: theme names styled in if-dialog.css on the dialog overlay.
 */
@CssImport(value = "./lujp-frontend/styles/if-dialog.css", themeFor = "vaadin-dialog-overlay")
public enum IFConfirmDialogVariant {

	/**
	 * Names must match the selectors in if-dialog.css, which styles vaadin-dialog-overlay rather
	 * than the dialog element.
	 */
	WIDTH_SMALL("if-width-small"),
	WIDTH_MEDIUM("if-width-medium"),
	WIDTH_LARGE("if-width-large");

	private final String variantName;

	IFConfirmDialogVariant(String variantName) {
		this.variantName = variantName;
	}

	/** The theme name to add to the dialog. */
	public String getVariantName() {
		return variantName;
	}
}
