package com.calbetra.persistence;

import java.io.Serializable;
import java.util.Properties;

/**
 * A store of the program's data. It is opened with {@link #init(Properties)} and closed with
 * {@link #close()}; between the two, units of work run one at a time on the store's resource of
 * type {@code T}.
 *
 * @param <T> the resource the work runs on (a JDBC connection for the file database)
 */
public interface PersistenceProvider<T> extends Serializable {

	/**
	 * Opens the store.
	 *
	 * @param properties the settings of the store (see the implementation)
	 */
	void init(Properties properties) throws PersistenceException;

	/** Closes the store; it may be called more than once. */
	void close();

	/** Whether the store was opened read-only. */
	boolean isReadOnly();

	/** Runs a unit of work on the store's resource, one at a time. */
	<R> R execute(Work<T, R> work) throws PersistenceException;

	/**
	 * A unit of work on the store's resource.
	 */
	@FunctionalInterface
	interface Work<T, R> {
		/**
		 * Allowed to throw any exception, so JDBC work can let SQLException propagate without
		 * wrapping; R is chosen per call.
		 */
		R run(T resource) throws Exception;
	}
}
