/*
 * Holds one row of the certificate grid. The constructor hands the model entity and row index to
 * GridDataBean, and plain getters and setters expose six String properties and three Boolean
 * flags. CertificateView adds its columns using these exact field names as ids, so a rename here
 * must be repeated there.
 */
package com.calbetra.lujp.ui.views.wizard.certificate;

import com.calbetra.component.grid.GridDataBean;
import com.calbetra.fk.B.R.ModelEntity;

public class CertificateGridDataProvider extends GridDataBean {

    private static final long serialVersionUID = 2148876506594932778L;

    /**
     * No column in CertificateView uses this id; it appears only in toString next to the name.
     */
    private String certificationINDEX;

    private String certificationNAME;

    private String certificationVORNAME;

    private String certificationPLZ;

    private String certificationWOHNORT;

    /**
     * Stored as a String, although CertificateView edits it through an integer field column.
     */
    private String certificationTOTALNETTO;

    /**
     * This flag and the two after it are boxed Booleans, so each stays null until set; they back
     * the three checkbox columns.
     */
    private Boolean certificationBoardOfDirectors;

    private Boolean certificationShareholder;

    private Boolean certificationManagingDirector;

    /**
     * Only passes data and row to GridDataBean; every property field declared here starts null
     * until its setter is called.
     */
    public CertificateGridDataProvider(ModelEntity data, Integer row) {
        super(data, row);
    }

    public String getCertificationINDEX() {
        return certificationINDEX;
    }

    public void setCertificationINDEX(String certificationINDEX) {
        this.certificationINDEX = certificationINDEX;
    }

    public String getCertificationNAME() {
        return certificationNAME;
    }

    public void setCertificationNAME(String certificationNAME) {
        this.certificationNAME = certificationNAME;
    }

    public String getCertificationVORNAME() {
        return certificationVORNAME;
    }

    public void setCertificationVORNAME(String certificationVORNAME) {
        this.certificationVORNAME = certificationVORNAME;
    }

    public String getCertificationPLZ() {
        return certificationPLZ;
    }

    public void setCertificationPLZ(String certificationPLZ) {
        this.certificationPLZ = certificationPLZ;
    }

    public String getCertificationWOHNORT() {
        return certificationWOHNORT;
    }

    public void setCertificationWOHNORT(String certificationWOHNORT) {
        this.certificationWOHNORT = certificationWOHNORT;
    }

    public String getCertificationTOTALNETTO() {
        return certificationTOTALNETTO;
    }

    public void setCertificationTOTALNETTO(String certificationTOTALNETTO) {
        this.certificationTOTALNETTO = certificationTOTALNETTO;
    }

    public Boolean getCertificationBoardOfDirectors() {
        return certificationBoardOfDirectors;
    }

    public void setCertificationBoardOfDirectors(Boolean certificationBoardOfDirectors) {
        this.certificationBoardOfDirectors = certificationBoardOfDirectors;
    }

    public Boolean getCertificationShareholder() {
        return certificationShareholder;
    }

    public void setCertificationShareholder(Boolean certificationShareholder) {
        this.certificationShareholder = certificationShareholder;
    }

    public Boolean getCertificationManagingDirector() {
        return certificationManagingDirector;
    }

    public void setCertificationManagingDirector(Boolean certificationManagingDirector) {
        this.certificationManagingDirector = certificationManagingDirector;
    }

    @Override
    public String toString() {
        // Reports only index and name. A null field is appended as the text "null" by
        // StringBuilder.append.
        final StringBuilder builder = new StringBuilder();
        builder.append("CertificateGridDataProvider [index=");
        builder.append(this.certificationINDEX);
        builder.append(", name=");
        builder.append(this.certificationNAME);
        builder.append("]");
        return builder.toString();
    }

}
