package com.calbetra.services.data;

import java.io.Serializable;

/**
 * A user of the program with its preferences.
 */
public interface User extends Serializable {

	String getUserName();

	/**
	 * UserMetadata never returns null here.
	 */
	UserPreferences getUserPreferences();
}
