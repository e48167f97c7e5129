package com.calbetra.fk.B.D;

import java.io.Serializable;

/**
 * Told of every change of the model (value set, row added or removed). The services post the event
 * on the UI's bus.
 */
@FunctionalInterface
public interface ModelChangeListener extends Serializable {

	/**
	 * Extends Serializable, so lambdas used as listeners are serializable too.
	 */
	void modelChanged(com.calbetra.fk.impl.M.ModelChangedEvent event);
}
