package com.calbetra.core;

import com.calbetra.fk.impl.D.ModelDefinition;

import java.io.Serializable;

/**
 * A meta version of the form model (e.g. "lujp2021.1"): its id and its definition.
 */
public final class MetaVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;

	/**
	 * Package-private: MetaVersions makes instances only from ids found in its list.
	 */
	MetaVersion(final String id) {
		this.id = id;
	}

	/** The meta version id. */
	public String getId() {
		return id;
	}

	/** The definition of this meta version. */
	public ModelDefinition getDefinition() {
		// Only the id is stored; the definition is looked up in the MetaVersions cache on each
		// call.
		return MetaVersions.definition(id);
	}

	@Override
	public boolean equals(final Object o) {
		// Equal by id alone, as two instances with one id share one definition.
		return o instanceof MetaVersion && ((MetaVersion) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
