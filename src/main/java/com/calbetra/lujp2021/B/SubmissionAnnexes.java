package com.calbetra.lujp2021.B;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The annexes of an online submission.
 */
public class SubmissionAnnexes implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<SubmissionAnnex> annexes;

	public SubmissionAnnexes(List<SubmissionAnnex> annexes) {
		final List<SubmissionAnnex> list = new ArrayList<>();
		// A null list gives no annexes rather than an error.
		if (annexes != null) {
			for (Object annex : annexes) {
				// the caller builds the list without generics: anything else is a programming error
				list.add((SubmissionAnnex) annex);
			}
		}
		// The copy is taken first, so later changes to the caller's list do not show here.
		this.annexes = Collections.unmodifiableList(list);
	}

	public List<SubmissionAnnex> getAnnexes() {
		return annexes;
	}
}
