/*
 * Extends a navigation tab with a close control. It sets the element's closable attribute and
 * appends a tiny tertiary close icon button. Callers get that button through getCloseButton and
 * attach their own close handling to it.
 */
package com.calbetra.lujp.ui.layout.navigation;

import com.calbetra.component.util.lumo.LumoFontSize;
import com.calbetra.lujp.ui.UIUtils;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.icon.VaadinIcon;

public class ClosableNaviTab extends NaviTab {

	private static final long serialVersionUID = 7662556553610110090L;

	private final Button close;

	public ClosableNaviTab(String label, Class<? extends Component> content) {
		super(label, content);

		this.getElement().setAttribute("closable", true);

		this.close = UIUtils.createButton(VaadinIcon.CLOSE, ButtonVariant.LUMO_TERTIARY_INLINE);

		UIUtils.setFontSize(LumoFontSize.XXS, this.close);
		this.add(this.close);
	}

	public Button getCloseButton() {
		return this.close;
	}
}
