/*
 * Keeps a reference to the settings dialog that creates it, reachable only through a private
 * getter.
 */
package com.calbetra.lujp.ui.views;

import com.calbetra.services.logging.Loggable;

public final class SettingsPresenter implements Loggable {

	private Settings view;
	
	public SettingsPresenter(final Settings view) {
		this.view = view;
	}
	
	private final Settings getView() {
		return view;
	}
}
