package com.calbetra.lujp.ui.views;

import com.calbetra.services.B.A;

/**
 * Presenter for the Settings dialog; it holds a reference to its view.
 */
public final class SettingsPresenter implements A {

	private Settings view;
	
	public SettingsPresenter(final Settings view) {
		this.view = view;
	}
	
	private final Settings getView() {
		return view;
	}
}
