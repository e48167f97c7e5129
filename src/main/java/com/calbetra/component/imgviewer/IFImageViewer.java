/*
 * Builds a modal, resizable dialog that shows one image scaled to fit, under a header row holding
 * a title and a close button. Esc, a click outside or the button closes it. The body is a
 * full-size flex column: the header keeps its height and the frame below takes the rest. The title
 * and alt text start empty until setImgAltText fills both.
 */
package com.calbetra.component.imgviewer;

import com.calbetra.component.IFHasClose;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.html.H4;
import com.vaadin.flow.component.html.Image;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.server.StreamResource;

/**
 * A dialog that shows an image (given as a stream resource) scaled to fit, with a title (the alt
 * text) and a close button.
 */
@CssImport(value = "./lujp-frontend/styles/if-dialog.css", themeFor = "vaadin-dialog-overlay")
public class IFImageViewer extends Dialog implements IFHasClose {

	private static final long serialVersionUID = 1L;

	/**
	 * The image and heading are kept as fields so that setImgAltText can change them after
	 * construction.
	 */
	private final Image image;

	private final H4 heading = new H4();

	public IFImageViewer(StreamResource resource) {
		setId("if-image-viewer");
		getElement().getThemeList().add("if-viewer");
		setModal(true);
		setCloseOnEsc(true);
		setCloseOnOutsideClick(true);
		setResizable(true);

		// With flex 1 the heading takes the row's free space, which pushes the close button to the
		// right; a long title is cut with an ellipsis on one line.
		heading.getStyle().set("flex", "1").set("margin", "0").set("overflow", "hidden").set("text-overflow", "ellipsis")
				.set("white-space", "nowrap");
		final Button close = new Button(VaadinIcon.CLOSE.create(), e -> close());
		close.addThemeVariants(ButtonVariant.LUMO_TERTIARY_INLINE);
		close.getElement().setAttribute("aria-label", getTranslation("close.button"));
		close.getElement().setAttribute("title", getTranslation("close.button"));
		final Div header = new Div(heading, close);
		header.getStyle().set("display", "flex").set("align-items", "center").set("padding-bottom", "var(--lumo-space-s)");

		image = new Image(resource, "");
		image.getStyle().set("max-width", "100%").set("max-height", "100%").set("object-fit", "contain");
		final Div frame = new Div(image);
		// With min-height 0 this flex child can shrink below the image's natural height, so a tall
		// image is scaled inside the frame instead of pushing the dialog taller than its size.
		frame.getStyle().set("flex", "1").set("min-height", "0").set("display", "flex").set("align-items", "center")
				.set("justify-content", "center").set("overflow", "auto");

		final Div body = new Div(header, frame);
		body.getStyle().set("display", "flex").set("flex-direction", "column").set("height", "100%").set("width", "100%");
		add(body);
	}

	/** Sets the alternative text of the image, which is also the title of the viewer. */
	public void setImgAltText(String altText) {
		// Null becomes an empty string for both the alt attribute and the visible heading.
		image.setAlt(altText == null ? "" : altText);
		heading.setText(altText == null ? "" : altText);
	}
}
