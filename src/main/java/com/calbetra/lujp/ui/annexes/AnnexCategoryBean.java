/*
 * Serializable pair of a code and a text, whose identity is the code alone and whose string form
 * is the text.
 */
package com.calbetra.lujp.ui.annexes;

import java.io.Serializable;
import java.util.Objects;

public final class AnnexCategoryBean implements Serializable {

	private static final long serialVersionUID = -1981704028247608677L;
	
	private String code;
	private String text;
	
	public AnnexCategoryBean() {
	}
	
	public AnnexCategoryBean(String code, String text) {
		// Both values are required here, while the no-argument constructor leaves both null.
		if (code == null || text == null) {
			throw new IllegalArgumentException(String.format("%s#(): when constructing an AnnexCategoryBean, both arguments are mandatory.", getClass().getSimpleName()));
		}
		this.code = code;
		this.text = text;
	}

	public final String getCode() {
		return code;
	}

	public final String getText() {
		return text;
	}

	@Override
	public int hashCode() {
		// Equality and hashing use only the code, so two beans with code "A" and different texts
		// are equal and hash alike.
		return Objects.hash(code);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof AnnexCategoryBean))
			return false;
		AnnexCategoryBean other = (AnnexCategoryBean) obj;
		return Objects.equals(code, other.code);
	}

	@Override
	public String toString() {
		return getText();
	}
	
	
	
}
