/*
 * A serializable code/text pair whose equality and hash use only the code. Two beans with code "X"
 * and different texts are equal, and toString returns the text for display.
 */
package com.calbetra.lujp.ui.csmngr;

import java.io.Serializable;
import java.util.Objects;

public final class MetaVersionBean implements Serializable {

	private static final long serialVersionUID = 8585932454727648398L;

	private String code;
	
	private String text;

	/**
	 * Leaves both fields null, so toString then returns null.
	 */
	public MetaVersionBean() {
	}
	
	public MetaVersionBean(final String code, final String text) {
		// With the two-argument constructor, a null code or null text raises
		// IllegalArgumentException.
		if (code == null || text == null) {
			throw new IllegalArgumentException(
					String.format("%s#(): when constructing an MetaVersionBean, both arguments are mandatory.",
							getClass().getSimpleName()));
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
    	// Hashes the code alone so that the hash agrees with equals.
    	return Objects.hash(code);
    }

    @Override
    public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof MetaVersionBean)) {
			return false;
		}
		MetaVersionBean that = (MetaVersionBean) o;
		return Objects.equals(code, that.code);
	}
	
	@Override
	public String toString() {
		return getText();
	}
}
