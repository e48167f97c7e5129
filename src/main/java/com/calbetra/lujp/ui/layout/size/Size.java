/*
 * Describes a size by its variable name, spacing class name, and padding and margin attributes.
 */
package com.calbetra.lujp.ui.layout.size;

public interface Size {
    String getVariable();
    String getSpacingClassName();
    String[] getPaddingAttributes();
    String[] getMarginAttributes();
}
