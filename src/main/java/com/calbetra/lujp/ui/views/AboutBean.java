/*
 * A serializable bean with a no-argument constructor and getters and setters for a module's name,
 * path and revision.
 */
package com.calbetra.lujp.ui.views;

import java.io.Serializable;

/**
 * One row of the module table in the About dialog.
 */
public class AboutBean implements Serializable {

	private static final long serialVersionUID = -2529066040049802418L;

	private String name;
	private String path;
	private String revision;

	/**
	 * Every field starts out null until its setter is called.
	 */
	public AboutBean() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}
}
