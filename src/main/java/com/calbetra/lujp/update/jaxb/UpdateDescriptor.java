package com.calbetra.lujp.update.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for the update descriptor: the root element {@code <updateDescriptor>} (no
 * namespace) holding the {@code <entry>} elements, one per available package.
 * 
 */
@XmlRootElement(name = "updateDescriptor")
@XmlType(name = "UpdateDescriptorType", propOrder = {
    "entries"
})
@XmlAccessorType(XmlAccessType.FIELD)
public class UpdateDescriptor {

    // Each repeated entry element is collected into this list in document order.
    @XmlElement(name = "entry")
    protected List<Entry> entries;

    /**
     * Gets the entries, in document order; the live list, never null.
     * 
     */
    public List<Entry> getEntries() {
        // Created lazily because JAXB leaves the field null when the document has no entry
        // elements.
        if (entries == null) {
            entries = new ArrayList<Entry>();
        }
        return this.entries;
    }

}
