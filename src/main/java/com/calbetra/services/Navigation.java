package com.calbetra.services;

import java.io.Serializable;
import java.util.Stack;

/**
 * The navigation history of the dialogs of one UI (case editor, support): the target shown now and
 * the classes to go back to.
 */
@SuppressWarnings("rawtypes")
public final class Navigation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Stack<Class> history = new Stack<>();

	private Class<?> navigationTarget;

	/**
	 * Returns the live stack, not a copy, so pushing or popping on the result changes this
	 * navigation.
	 */
	public Stack<Class> getHistory() {
		return history;
	}

	public Class<?> getNavigationTarget() {
		return navigationTarget;
	}

	public void setNavigationTarget(Class<?> navigationTarget) {
		this.navigationTarget = navigationTarget;
	}
}
