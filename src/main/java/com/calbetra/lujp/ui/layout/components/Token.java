/*
 * Renders an inline chip from a string: a small body-coloured label followed by a small tertiary
 * close icon button. The chip sits on a primary-tinted background with medium rounded corners and
 * its children are centred vertically.
 */
package com.calbetra.lujp.ui.layout.components;

import com.calbetra.component.util.css.Display;
import com.calbetra.component.util.lumo.LumoBorderRadius;
import com.calbetra.component.util.lumo.LumoFontSize;
import com.calbetra.component.util.lumo.LumoTextColor;
import com.calbetra.lujp.ui.UIUtils;
import com.calbetra.lujp.ui.layout.size.Left;
import com.calbetra.lujp.ui.layout.size.Right;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.html.Label;
import com.vaadin.flow.component.icon.VaadinIcon;

public class Token extends FlexBoxLayout {

	private static final long serialVersionUID = -5993935100683250351L;

	/**
	 * The CSS class set on the root element, so stylesheets can target every token.
	 */
	private final String CLASS_NAME = "token";

	public Token(String text) {
		super();

		this.setAlignItems(Alignment.CENTER);
		this.setBackgroundColor("var(--lumo-primary-color-10pct)");
		this.setBorderRadius(LumoBorderRadius.M);
		this.setClassName(CLASS_NAME);
		// Inline flex lets several tokens flow side by side within a line instead of each taking a
		// full row.
		this.setDisplay(Display.INLINE_FLEX);
		this.setPadding(Left.S, Right.XS);
		this.setSpacing(Right.XS);

		Label tokenText = UIUtils.createLabel(LumoFontSize.S, LumoTextColor.BODY, text);
		Button close = UIUtils.createButton(VaadinIcon.CLOSE_SMALL, ButtonVariant.LUMO_SMALL,
				ButtonVariant.LUMO_TERTIARY_INLINE);
		this.add(tokenText, close);
	}

}
