/*
 * Wraps a Tab around a styled label span and keeps a navigation target class beside it; the tab
 * only holds the target for callers to read and replace.
 */
package com.calbetra.lujp.ui.layout.navigation;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.tabs.Tab;

/**
 * A tab that stands for a navigation target.
 */
public class NaviTab extends Tab {

	private static final long serialVersionUID = -5813346853924931254L;

	private final Span label;
	/**
	 * Not final, unlike the label, so setNavigationTarget can point the tab at another view.
	 */
	private Class<? extends Component> navigationTarget;

	public NaviTab(String label, Class<? extends Component> navigationTarget) {
		super();
		this.label = new Span(label);
		this.label.addClassName("navi-tab__label");
		this.navigationTarget = navigationTarget;
		add(this.label);
	}

	public String getText() {
		return label.getText();
	}

	public void setText(String label) {
		this.label.setText(label);
	}

	public Class<? extends Component> getNavigationTarget() {
		return navigationTarget;
	}

	public void setNavigationTarget(Class<? extends Component> navigationTarget) {
		this.navigationTarget = navigationTarget;
	}
}
