package com.calbetra.component;

/**
 * A component (usually a dialog) that can be closed from outside, e.g. when the window is about to
 * close.
 */
public interface IFHasClose {

	/**
	 * Lets a holder, such as window closing code, close the component without knowing its type.
	 */
	void close();
}
