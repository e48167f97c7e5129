package com.calbetra.component.dialog;

/**
 * A confirm dialog for a context (a group of model fields edited in a dialog, e.g.
 * "taxCalculator"): header from the translation of the context id (if there is one), confirm and
 * cancel buttons, the content added by the caller.
 */
public class IFContextConfirmDialog extends IFAbstractConfirmDialog {

	private static final long serialVersionUID = 1L;

	public IFContextConfirmDialog(String contextId) {
		super(contextId);
		// For example, "taxCalculator-dialog".
		setId(contextId + "-dialog");
		setRejectable(false);
		setCancelable(true);
		setConfirmButtonTheme("small primary");
		setCancelButtonTheme("small");
		final String title = getTranslation(contextId);
		// A translation starting with "!" counts as missing, and then there is no header.
		if (title != null && !title.startsWith("!")) {
			setHeader(title);
		}
	}

	public IFContextConfirmDialog(IFConfirmDialogVariant variant, String contextId) {
		this(contextId);
		// A null variant keeps the default width.
		if (variant != null) {
			addThemeName(variant.getVariantName());
		}
	}
}
