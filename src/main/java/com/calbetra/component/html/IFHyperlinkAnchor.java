package com.calbetra.component.html;

import com.vaadin.flow.component.html.Anchor;

/**
 * A link that opens its target in a new window (the desktop host opens it in the system browser).
 * It can be clicked from the server, e.g. an invisible link whose href is computed just before.
 */
public class IFHyperlinkAnchor extends Anchor {

	private static final long serialVersionUID = 1L;

	public IFHyperlinkAnchor(String href) {
		this(href, "");
	}

	public IFHyperlinkAnchor(String href, String text) {
		// A null href is stored as empty, so click() then does nothing.
		super(href == null ? "" : href, text);
		setTarget("_blank");
		// The opened page gets no reference to this window and no referrer.
		getElement().setAttribute("rel", "noopener noreferrer");
	}

	/** Follows the link in the browser, as a user click would; does nothing without a target. */
	public void click() {
		final String href = getHref();
		if (href != null && !href.isBlank()) {
			// The click runs in the browser, so the _blank target applies as for a user click.
			getElement().executeJs("this.click()");
		}
	}
}
