/*
 * Adds two Apple web-app meta tags and a favicon link to the head of each Vaadin bootstrap page,
 * editing the page's jsoup document before it is sent.
 */
package com.calbetra.lujp.webtop.app;

import com.calbetra.lujp.ui.UIUtils;
import com.vaadin.flow.server.BootstrapListener;
import com.vaadin.flow.server.BootstrapPageResponse;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class BootstrapMetaListener implements BootstrapListener {

	private static final long serialVersionUID = -2603185183109028618L;

	@Override
	public void modifyBootstrapPage(BootstrapPageResponse response) {
		Document document = response.getDocument();
		Element head = document.head();

		head.appendChild(createMetaTag(document, "apple-mobile-web-app-capable", "yes"));
		head.appendChild(createMetaTag(document, "apple-mobile-web-app-status-bar-style", "black"));
		// The favicon URL is the UIUtils image path with "favicon.ico" appended directly, so that
		// path must end with a separator; the sizes value is fixed at "256x256".
		head.appendChild(createLinkTag(document, "shortcut icon",
				String.format("%sfavicon.ico", UIUtils.getImgPath()), "256x256"));
	}

	private Element createMetaTag(Document document, String name, String content) {
		Element element = document.createElement("meta");
		element.attr("name", name);
		element.attr("content", content);

		return element;
	}

	public Element createLinkTag(Document document, String rel, String href, String sizes) {
		Element element = document.createElement("link");
		element.attr("href", href);
		element.attr("rel", rel);
		element.attr("sizes", sizes);

		return element;
	}
}
