package com.calbetra.lujp.update.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for CommentType: the text of an entry's optional {@code <comment>} element.
 * 
 */
@XmlType(name = "CommentType", propOrder = {
    "value"
})
@XmlAccessorType(XmlAccessType.FIELD)
public class Comment {

    // @XmlValue binds the element's text content directly to this field, so the type has no child
    // elements.
    @XmlValue
    protected String value;

    /**
     * Gets the text of the comment.
     * 
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the text of the comment.
     * 
     */
    public void setValue(String value) {
        this.value = value;
    }

}
