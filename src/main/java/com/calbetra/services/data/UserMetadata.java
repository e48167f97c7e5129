/*
 * A serializable bean for a stored user's id, name, creation and last access dates and
 * preferences. Equality and the hash depend on the user name alone, so two records with different
 * ids but the same name count as equal.
 */
package com.calbetra.services.data;

import java.time.OffsetDateTime;
import java.util.Objects;

/**
 * A stored user: name, dates and preferences.
 */
public class UserMetadata implements User {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String userName;

	private OffsetDateTime creationDate;

	private OffsetDateTime lastAccessDate;

	/**
	 * Starts with empty preferences, so a fresh user never returns null preferences.
	 */
	private UserPreferences userPreferences = new UserPreferences();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public OffsetDateTime getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(OffsetDateTime creationDate) {
		this.creationDate = creationDate;
	}

	public OffsetDateTime getLastAccessDate() {
		return lastAccessDate;
	}

	public void setLastAccessDate(OffsetDateTime lastAccessDate) {
		this.lastAccessDate = lastAccessDate;
	}

	@Override
	public UserPreferences getUserPreferences() {
		return userPreferences;
	}

	public void setUserPreferences(UserPreferences userPreferences) {
		// A null argument is replaced by fresh empty preferences, which keeps getUserPreferences
		// non-null after any call.
		this.userPreferences = userPreferences != null ? userPreferences : new UserPreferences();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UserMetadata)) {
			return false;
		}
		// Two users with a null name differ unless they are the same object, yet hashCode gives
		// both 0. Equal names match even when the ids differ.
		return userName != null && userName.equals(((UserMetadata) o).userName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(userName);
	}

	@Override
	public String toString() {
		return String.format("UserMetadata[id=%s, userName=%s]", id, userName);
	}
}
