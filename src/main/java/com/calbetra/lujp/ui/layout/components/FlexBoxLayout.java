package com.calbetra.lujp.ui.layout.components;

import com.calbetra.component.util.css.Display;
import com.calbetra.component.util.css.Overflow;
import com.calbetra.component.util.lumo.LumoBorderRadius;
import com.calbetra.lujp.ui.layout.size.Size;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.orderedlayout.FlexLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FlexLayout} with setters for the spacing sizes of the lujp theme and a few CSS
 * properties.
 */
public class FlexBoxLayout extends FlexLayout {

	private static final long serialVersionUID = 5409617414364815462L;

	private static final String BACKGROUND_COLOR = "background-color";
	private static final String BORDER_RADIUS = "border-radius";
	private static final String DISPLAY = "display";
	private static final String OVERFLOW = "overflow";

	/**
	 * Record what the setters below applied, so the next call removes exactly those before setting
	 * new ones.
	 */
	private final List<String> paddingAttributes = new ArrayList<>();
	private final List<String> marginAttributes = new ArrayList<>();
	private final List<String> spacingClassNames = new ArrayList<>();

	public FlexBoxLayout() {
		super();
	}

	public FlexBoxLayout(Component... components) {
		super(components);
	}

	public void setBackgroundColor(String value) {
		getStyle().set(BACKGROUND_COLOR, value);
	}

	public void setBorderRadius(LumoBorderRadius radius) {
		getStyle().set(BORDER_RADIUS, radius.getValue());
	}

	public void setDisplay(Display display) {
		getStyle().set(DISPLAY, display.getValue());
	}

	public void setOverflow(Overflow overflow) {
		getStyle().set(OVERFLOW, overflow.getValue());
	}

	/**
	 * Replaces the padding set by an earlier call; later sizes win where their sides overlap.
	 */
	public void setPadding(Size... sizes) {
		removePadding();
		for (Size size : sizes) {
			for (String attribute : size.getPaddingAttributes()) {
				// Every side a size covers gets the same variable. For example, a size covering
				// top and bottom sets both properties.
				getStyle().set(attribute, size.getVariable());
				paddingAttributes.add(attribute);
			}
		}
	}

	/**
	 * Removes the padding set through {@link #setPadding(Size...)}.
	 */
	public void removePadding() {
		paddingAttributes.forEach(attribute -> getStyle().remove(attribute));
		paddingAttributes.clear();
	}

	/**
	 * Replaces the margin set by an earlier call; later sizes win where their sides overlap.
	 */
	public void setMargin(Size... sizes) {
		// Same clearing as removePadding, applied to the margin properties.
		marginAttributes.forEach(attribute -> getStyle().remove(attribute));
		marginAttributes.clear();
		for (Size size : sizes) {
			for (String attribute : size.getMarginAttributes()) {
				getStyle().set(attribute, size.getVariable());
				marginAttributes.add(attribute);
			}
		}
	}

	/**
	 * Space between the children, through the theme's spacing classes; replaces an earlier call.
	 */
	public void setSpacing(Size... sizes) {
		// Removes only classes this method added. Classes added elsewhere stay.
		spacingClassNames.forEach(this::removeClassName);
		spacingClassNames.clear();
		for (Size size : sizes) {
			// Sizes without a spacing class are skipped.
			if (size.getSpacingClassName() != null) {
				addClassName(size.getSpacingClassName());
				spacingClassNames.add(size.getSpacingClassName());
			}
		}
	}

	/**
	 * Sets the CSS flex-shrink of the given children.
	 */
	public void setFlexShrink(String value, Component... components) {
		// Applies to each given component's own style. It has no effect on flex layout unless they
		// are children of a flex container.
		for (Component component : components) {
			component.getElement().getStyle().set("flex-shrink", value);
		}
	}

	/**
	 * Sets the theme attribute, e.g. "dark".
	 */
	public void setTheme(String theme) {
		getElement().setAttribute("theme", theme);
	}
}
