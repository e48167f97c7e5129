package com.calbetra.lujp2021.B;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The annexes of an online submission.
 */
public class K implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<F> annexes;

	public K(List<F> annexes) {
		final List<F> list = new ArrayList<>();
		if (annexes != null) {
			for (Object annex : annexes) {
				// the caller builds the list without generics: anything else is a programming error
				list.add((F) annex);
			}
		}
		this.annexes = Collections.unmodifiableList(list);
	}

	public List<F> getAnnexes() {
		return annexes;
	}
}
