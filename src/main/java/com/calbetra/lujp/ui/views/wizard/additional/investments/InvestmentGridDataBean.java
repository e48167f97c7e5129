/*
 * Holds one row of an investment grid as a GridDataBean, built from a ModelEntity row and an
 * Integer index that both go to the superclass. Sixteen participation values are kept as Strings,
 * each read and written only through its own plain getter and setter, with no checks or
 * conversion. Whatever fills the grid must call the setters after construction, because nothing in
 * this class copies values out of the row. toString reports three of the values.
 */
package com.calbetra.lujp.ui.views.wizard.additional.investments;

import com.calbetra.component.grid.GridDataBean;
import com.calbetra.fk.B.R.ModelEntity;

public class InvestmentGridDataBean extends GridDataBean {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Every participation value is stored as text, never as a number, so any parsing, formatting
	 * or arithmetic on amounts or percentages happens outside this bean; each field is null until
	 * its setter is called.
	 */
	private String participationIndex;
	private String participationANZARTTIT;
	private String participationBEZ;
	private String participationNOMGR;
	private String participationNOMBET;
	private String participationNOMPROZ;
	private String participationVWERT;
	private String participationGEWFR;
	private String participationGEWPROZ;
	private String participationBRUTTO;	
	private String participationABERTRAG;
	private String participationMASSERTRAG;
	private String participationVERWAUFWAND;
	private String participationFINANZAUFWAND;
	private String participationNETTOGEW;
	private String participationNETTOVERL;
	
	/**
	 * Only forwards row and index to GridDataBean; no participation field is filled from row here,
	 * so a bean that has just been built returns null from every getter below.
	 */
	public InvestmentGridDataBean(ModelEntity row, Integer index) {
		super(row, index);
	}

	/**
	 * This String is separate from the Integer index given to the constructor; it is set only
	 * through its own setter and stays null if that is never called.
	 */
	public String getParticipationIndex() {
		return participationIndex;
	}

	public void setParticipationIndex(String participationIndex) {
		this.participationIndex = participationIndex;
	}

	public String getParticipationANZARTTIT() {
		return participationANZARTTIT;
	}

	public void setParticipationANZARTTIT(String participationANZARTTIT) {
		this.participationANZARTTIT = participationANZARTTIT;
	}

	public String getParticipationBEZ() {
		return participationBEZ;
	}

	public void setParticipationBEZ(String participationBEZ) {
		this.participationBEZ = participationBEZ;
	}

	public String getParticipationNOMGR() {
		return participationNOMGR;
	}

	public void setParticipationNOMGR(String participationNOMGR) {
		this.participationNOMGR = participationNOMGR;
	}

	public String getParticipationNOMBET() {
		return participationNOMBET;
	}

	public void setParticipationNOMBET(String participationNOMBET) {
		this.participationNOMBET = participationNOMBET;
	}

	public String getParticipationNOMPROZ() {
		return participationNOMPROZ;
	}

	public void setParticipationNOMPROZ(String participationNOMPROZ) {
		this.participationNOMPROZ = participationNOMPROZ;
	}

	public String getParticipationVWERT() {
		return participationVWERT;
	}

	public void setParticipationVWERT(String participationVWERT) {
		this.participationVWERT = participationVWERT;
	}

	public String getParticipationGEWFR() {
		return participationGEWFR;
	}

	public void setParticipationGEWFR(String participationGEWFR) {
		this.participationGEWFR = participationGEWFR;
	}

	public String getParticipationGEWPROZ() {
		return participationGEWPROZ;
	}

	public void setParticipationGEWPROZ(String participationGEWPROZ) {
		this.participationGEWPROZ = participationGEWPROZ;
	}

	public String getParticipationBRUTTO() {
		return participationBRUTTO;
	}

	public void setParticipationBRUTTO(String participationBRUTTO) {
		this.participationBRUTTO = participationBRUTTO;
	}

	public String getParticipationABERTRAG() {
		return participationABERTRAG;
	}

	public void setParticipationABERTRAG(String participationABERTRAG) {
		this.participationABERTRAG = participationABERTRAG;
	}

	public String getParticipationMASSERTRAG() {
		return participationMASSERTRAG;
	}

	public void setParticipationMASSERTRAG(String participationMASSERTRAG) {
		this.participationMASSERTRAG = participationMASSERTRAG;
	}

	public String getParticipationVERWAUFWAND() {
		return participationVERWAUFWAND;
	}

	public void setParticipationVERWAUFWAND(String participationVERWAUFWAND) {
		this.participationVERWAUFWAND = participationVERWAUFWAND;
	}

	public String getParticipationFINANZAUFWAND() {
		return participationFINANZAUFWAND;
	}

	public void setParticipationFINANZAUFWAND(String participationFINANZAUFWAND) {
		this.participationFINANZAUFWAND = participationFINANZAUFWAND;
	}

	public String getParticipationNETTOGEW() {
		return participationNETTOGEW;
	}

	public void setParticipationNETTOGEW(String participationNETTOGEW) {
		this.participationNETTOGEW = participationNETTOGEW;
	}

	public String getParticipationNETTOVERL() {
		return participationNETTOVERL;
	}

	public void setParticipationNETTOVERL(String participationNETTOVERL) {
		this.participationNETTOVERL = participationNETTOVERL;
	}

	/**
	 * Builds the text from participationANZARTTIT, participationBEZ and participationGEWFR only,
	 * under the labels person, description and profi. StringBuilder writes a null String as
	 * "null". For example, with ANZARTTIT "10", BEZ unset and GEWFR "5", the result is
	 * "InvestmentCrudDataBean [person=10, description=null, profi=5]".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("InvestmentCrudDataBean [person=");
		sb.append(participationANZARTTIT);
		sb.append(", description=");
		sb.append(participationBEZ);
		sb.append(", profi=");
		sb.append(participationGEWFR);
		sb.append("]");
		return sb.toString();
	}

}
