package com.calbetra.lujp.ui.layout.components;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Div;

import java.util.Locale;

/**
 * A panel beside (or below) a view's content, with a header, a scrolling content area and a
 * footer. It is hidden until {@link #show()} is called.
 */
public class DetailsDrawer extends FlexBoxLayout {

	private static final long serialVersionUID = -4373797385707394548L;

	private static final String CLASS_NAME = "details-drawer";

	/**
	 * Where the drawer sits relative to the view content.
	 */
	public enum Position {
		RIGHT, BOTTOM
	}

	private final Div header;
	private final FlexBoxLayout content;
	private final Div footer;

	public DetailsDrawer(Position position, Component... components) {
		super();
		addClassName(CLASS_NAME);
		setFlexDirection(FlexDirection.COLUMN);

		header = new Div();
		header.addClassName(CLASS_NAME + "__header");

		content = new FlexBoxLayout(components);
		content.addClassName(CLASS_NAME + "__content");
		content.setFlexDirection(FlexDirection.COLUMN);

		footer = new Div();
		footer.addClassName(CLASS_NAME + "__footer");

		add(header, content, footer);
		// Only the content grows, so the header and footer keep their natural height and the
		// content takes the rest.
		setFlexGrow(1, content);
		setPosition(position);
	}

	public void setPosition(Position position) {
		// Lower-cased with Locale.ROOT, so BOTTOM gives position="bottom" whatever the default
		// locale. A null position throws here.
		getElement().setAttribute("position", position.name().toLowerCase(Locale.ROOT));
	}

	public void setHeader(Component... components) {
		header.removeAll();
		header.add(components);
	}

	public void setContent(Component... components) {
		content.removeAll();
		content.add(components);
	}

	public void setFooter(Component... components) {
		footer.removeAll();
		footer.add(components);
	}

	/**
	 * Empties header, content and footer; the drawer itself stays where it is.
	 */
	@Override
	public void removeAll() {
		header.removeAll();
		content.removeAll();
		footer.removeAll();
	}

	public void show() {
		getElement().setAttribute("open", true);
	}

	public void hide() {
		// Setting a boolean attribute to false removes it from the element, so hidden means no
		// open attribute.
		getElement().setAttribute("open", false);
	}
}
