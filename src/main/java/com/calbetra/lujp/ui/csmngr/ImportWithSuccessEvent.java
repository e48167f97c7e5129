/*
 * A component event that also carries a file name, fixed in the constructor and read through
 * getFileName.
 */
package com.calbetra.lujp.ui.csmngr;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;

class ImportWithSuccessEvent extends ComponentEvent<Component> {
    
    private static final long serialVersionUID = -5017620329395710171L;

    private String fileName;
       
    public ImportWithSuccessEvent(Component source, boolean fromClient, String fileName) {
        super(source, fromClient);
        
        // Stored without a check, so getFileName returns null when null was passed.
        this.fileName = fileName;
    }
    
    public final String getFileName() {
        return fileName;
    }
    

}
