/*
 * Holds one update check's result: the version checked against, fixed at construction, plus a flag
 * and newer version set when one is found. Until set, the flag is false and newVersion null.
 */
package com.calbetra.lujp.update;

import java.io.Serializable;

public final class UpdateStatus implements Serializable {
	private static final long serialVersionUID = 6902581806036051532L;

	private final String currentVersion;
	private String newVersion;
	private boolean updateAvailable = false;

	public UpdateStatus(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public final String getCurrentVersion() {
		return currentVersion;
	}

	public final void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public final String getNewVersion() {
		return newVersion;
	}

	public final boolean isUpdateAvailable() {
		return updateAvailable;
	}

	public final void setUpdateAvailable(boolean updateAvailable) {
		this.updateAvailable = updateAvailable;
	}

}
