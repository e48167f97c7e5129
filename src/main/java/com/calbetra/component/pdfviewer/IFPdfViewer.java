/*
 * Builds a modal, resizable dialog that shows a PDF in an iframe under a header with the title, a
 * download link and a close button. Esc or the button closes it; a click outside does not. The
 * download link and the iframe both use the same resource. The body is a full-size flex column, so
 * the iframe fills the height left under the header.
 */
package com.calbetra.component.pdfviewer;

import com.calbetra.component.IFHasClose;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.Anchor;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H4;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.server.AbstractStreamResource;
import com.vaadin.flow.server.StreamResource;

/**
 * A dialog that shows a PDF document (given as a stream resource) in the browser's PDF viewer,
 * with a title, a download link and a close button.
 */
@CssImport(value = "./lujp-frontend/styles/if-dialog.css", themeFor = "vaadin-dialog-overlay")
public class IFPdfViewer extends Dialog implements IFHasClose {

	private static final long serialVersionUID = 1L;

	public IFPdfViewer(AbstractStreamResource resource, String title) {
		setId("if-pdf-viewer");
		getElement().getThemeList().add("if-viewer");
		setModal(true);
		setCloseOnEsc(true);
		setCloseOnOutsideClick(false);
		setResizable(true);
		// Only a StreamResource gets the PDF content type, so the browser renders it as a
		// document; other resource kinds keep their own type.
		if (resource instanceof StreamResource) {
			((StreamResource) resource).setContentType("application/pdf");
		}

		final H4 heading = new H4(title == null ? "" : title);
		heading.getStyle().set("flex", "1").set("margin", "0").set("overflow", "hidden").set("text-overflow", "ellipsis")
				.set("white-space", "nowrap");

		final Anchor download = new Anchor(resource, "");
		// The download attribute makes the browser save the file instead of opening it, and its
		// value, the title, is the suggested file name.
		download.getElement().setAttribute("download", title == null ? "" : title);
		download.getElement().setAttribute("title", getTranslation("menu.actions.saveas"));
		download.add(VaadinIcon.DOWNLOAD.create());

		final Button close = new Button(VaadinIcon.CLOSE.create(), e -> close());
		close.addThemeVariants(ButtonVariant.LUMO_TERTIARY_INLINE);
		close.getElement().setAttribute("aria-label", getTranslation("close.button"));
		close.getElement().setAttribute("title", getTranslation("close.button"));

		final Div header = new Div(heading, download, close);
		header.getStyle().set("display", "flex").set("align-items", "center").set("gap", "var(--lumo-space-m)")
				.set("padding-bottom", "var(--lumo-space-s)");

		// The iframe is a bare element, so it is appended to the body through the element API
		// below, after the header.
		final Element frame = new Element("iframe");
		// This overload of setAttribute registers the resource and sets src to its generated URL.
		frame.setAttribute("src", resource);
		frame.setAttribute("title", title == null ? "" : title);
		// Flex 1 with min-height 0 lets the iframe take the remaining height and shrink when the
		// dialog is resized smaller.
		frame.getStyle().set("flex", "1").set("width", "100%").set("border", "none").set("min-height", "0");

		final Div body = new Div(header);
		body.getElement().appendChild(frame);
		body.getStyle().set("display", "flex").set("flex-direction", "column").set("height", "100%").set("width", "100%");
		add(body);
	}
}
