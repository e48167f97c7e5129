/*
 * An immutable holder that bundles an import's file name, the FormModel it produced and its meta
 * version string.
 */
package com.calbetra.lujp.ui.csmngr;

import com.calbetra.fk.B.D.FormModel;

class PreviousYearImportObject {
    
    private final String fileName;
    
    private final FormModel modelFromImport;
    
    private final String metaVersion;

    /**
     * No argument is checked, so any of the three getters can return null.
     */
    public PreviousYearImportObject(String fileName, FormModel modelFromImport, String metaVersion) {
        this.fileName = fileName;
        this.modelFromImport = modelFromImport;
        this.metaVersion = metaVersion;
    }

    public final String getFileName() {
        return fileName;
    }

    public final FormModel getModelFromImport() {
        return modelFromImport;
    }

    public final String getMetaVersion() {
        return metaVersion;
    }
    
}
