package com.calbetra.lujp2021.B;

import java.io.Serializable;

/**
 * An online submission request: the annexes that go with the declaration (the declaration itself
 * is taken from the model by the operator {@link H}).
 */
public class J implements Serializable {

	private static final long serialVersionUID = 1L;

	private final K annexes;

	public J(K annexes) {
		this.annexes = annexes != null ? annexes : new K(null);
	}

	public K getAnnexes() {
		return annexes;
	}
}
