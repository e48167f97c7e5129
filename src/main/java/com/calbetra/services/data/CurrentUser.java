package com.calbetra.services.data;

import java.io.Serializable;

/**
 * The user logged in to a UI.
 */
public class CurrentUser implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed for the UI's lifetime; null is not rejected.
	 */
	private final User user;

	public CurrentUser(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
