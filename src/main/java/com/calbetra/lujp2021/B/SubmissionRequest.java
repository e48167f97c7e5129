package com.calbetra.lujp2021.B;

import java.io.Serializable;

/**
 * An online submission request: the annexes that go with the declaration (the declaration itself
 * is taken from the model by the operator {@link SubmissionOperator}).
 */
public class SubmissionRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final SubmissionAnnexes annexes;

	public SubmissionRequest(SubmissionAnnexes annexes) {
		// Null annexes are replaced by new SubmissionAnnexes(null), so getAnnexes never returns
		// null.
		this.annexes = annexes != null ? annexes : new SubmissionAnnexes(null);
	}

	public SubmissionAnnexes getAnnexes() {
		return annexes;
	}
}
