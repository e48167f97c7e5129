/*
 * Holds one participator row for an editable grid. It passes the model entity and row index to
 * GridDataBean and keeps the row's values in plain fields with getter/setter pairs.
 * ParticipatorView creates its grid with this class as the row type and names its columns with
 * nine of these property names, from partnerNUMMER through partnerA. The accessors only store and
 * return values, so null is accepted for every field and no value is checked or converted here.
 */
package com.calbetra.lujp.ui.views.wizard.participator;

import com.calbetra.component.grid.GridDataBean;
import com.calbetra.fk.B.R.ModelEntity;

public class ParticipatorGridDataProvider extends GridDataBean
{

	/**
	 * Fixed so that a serialized instance still deserializes after compatible class changes; a new
	 * value would make earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -6119856222566340276L;
	
	/**
	 * Row and index go unchanged to GridDataBean; index is an Integer, so a null is passed
	 * through as given.
	 */
	public ParticipatorGridDataProvider(ModelEntity row,  Integer index) {
		super(row, index);
	}
	
	// F0181_Teilhaber
	private String partnerNUMMER;
	private String partnerNAME;
	/**
	 * Stored separately from partnerNAME; nothing here derives one from the other, so each must be
	 * set on its own.
	 */
	private String partnerNAME_Display;
	private String partnerADRESSE;
	private String partnerAHVNR;
	private String partnerGEMEINDE;
	/**
	 * Boolean rather than boolean, so a row can hold null as well as true and false;
	 * ParticipatorView shows this field and partnerK as checkbox columns.
	 */
	private Boolean partnerT;
	private Boolean partnerK;
	/**
	 * Held as a String although ParticipatorView shows this field and partnerA in date field
	 * columns; this class does no date parsing.
	 */
	private String partnerE;
	private String partnerA;
	/**
	 * This field and the following partner16, partner9 and partner10 fields have no column in
	 * ParticipatorView; they are carried on the row alongside the shown values.
	 */
	private String partner16ANTREINGPROZ;
	private String partner16ANTREINGFR;
	private String partner16GEHALT;
	private String partner16ZINSEN;
	private String partner16TOTLIST;
	private String partner9ANTREINGPROZ;
	private String partner9ANTREINGFR;
	private String partner9GEHALT;
	private String partner9ZINSEN;
	private String partner9TOTLIST;
	private String partner10PVGES;
	private String partner10BVAG;

	public String getPartnerNUMMER()
	{
		return partnerNUMMER;
	}

	public void setPartnerNUMMER(String partnerNUMMER)
	{
		this.partnerNUMMER = partnerNUMMER;
	}

	public String getPartnerNAME()
	{
		return partnerNAME;
	}

	public void setPartnerNAME(String partnerNAME)
	{
		this.partnerNAME = partnerNAME;
	}

	public String getPartnerNAME_Display()
	{
		return partnerNAME_Display;
	}

	public void setPartnerNAME_Display(String partnerNAME_Display)
	{
		this.partnerNAME_Display = partnerNAME_Display;
	}

	public String getPartnerADRESSE()
	{
		return partnerADRESSE;
	}

	public void setPartnerADRESSE(String partnerADRESSE)
	{
		this.partnerADRESSE = partnerADRESSE;
	}

	public String getPartnerAHVNR()
	{
		return partnerAHVNR;
	}

	public void setPartnerAHVNR(String partnerAHVNR)
	{
		this.partnerAHVNR = partnerAHVNR;
	}

	public String getPartnerGEMEINDE()
	{
		return partnerGEMEINDE;
	}

	public void setPartnerGEMEINDE(String partnerGEMEINDE)
	{
		this.partnerGEMEINDE = partnerGEMEINDE;
	}

	public Boolean getPartnerT()
	{
		return partnerT;
	}

	public void setPartnerT(Boolean partnerT)
	{
		this.partnerT = partnerT;
	}

	public Boolean getPartnerK()
	{
		return partnerK;
	}

	public void setPartnerK(Boolean partnerK)
	{
		this.partnerK = partnerK;
	}

	public String getPartnerE()
	{
		return partnerE;
	}

	public void setPartnerE(String partnerE)
	{
		this.partnerE = partnerE;
	}

	public String getPartnerA()
	{
		return partnerA;
	}

	public void setPartnerA(String partnerA)
	{
		this.partnerA = partnerA;
	}

	public String getPartner16ANTREINGPROZ()
	{
		return partner16ANTREINGPROZ;
	}

	public void setPartner16ANTREINGPROZ(String partner16ANTREINGPROZ)
	{
		this.partner16ANTREINGPROZ = partner16ANTREINGPROZ;
	}

	public String getPartner16ANTREINGFR()
	{
		return partner16ANTREINGFR;
	}

	public void setPartner16ANTREINGFR(String partner16ANTREINGFR)
	{
		this.partner16ANTREINGFR = partner16ANTREINGFR;
	}

	public String getPartner16GEHALT()
	{
		return partner16GEHALT;
	}

	public void setPartner16GEHALT(String partner16GEHALT)
	{
		this.partner16GEHALT = partner16GEHALT;
	}

	public String getPartner16ZINSEN()
	{
		return partner16ZINSEN;
	}

	public void setPartner16ZINSEN(String partner16ZINSEN)
	{
		this.partner16ZINSEN = partner16ZINSEN;
	}

	public String getPartner16TOTLIST()
	{
		return partner16TOTLIST;
	}

	public void setPartner16TOTLIST(String partner16TOTLIST)
	{
		this.partner16TOTLIST = partner16TOTLIST;
	}

	public String getPartner9ANTREINGPROZ()
	{
		return partner9ANTREINGPROZ;
	}

	public void setPartner9ANTREINGPROZ(String partner9ANTREINGPROZ)
	{
		this.partner9ANTREINGPROZ = partner9ANTREINGPROZ;
	}

	public String getPartner9ANTREINGFR()
	{
		return partner9ANTREINGFR;
	}

	public void setPartner9ANTREINGFR(String partner9ANTREINGFR)
	{
		this.partner9ANTREINGFR = partner9ANTREINGFR;
	}

	public String getPartner9GEHALT()
	{
		return partner9GEHALT;
	}

	public void setPartner9GEHALT(String partner9GEHALT)
	{
		this.partner9GEHALT = partner9GEHALT;
	}

	public String getPartner9ZINSEN()
	{
		return partner9ZINSEN;
	}

	public void setPartner9ZINSEN(String partner9ZINSEN)
	{
		this.partner9ZINSEN = partner9ZINSEN;
	}

	public String getPartner9TOTLIST()
	{
		return partner9TOTLIST;
	}

	public void setPartner9TOTLIST(String partner9TOTLIST)
	{
		this.partner9TOTLIST = partner9TOTLIST;
	}

	public String getPartner10PVGES()
	{
		return partner10PVGES;
	}

	public void setPartner10PVGES(String partner10PVGES)
	{
		this.partner10PVGES = partner10PVGES;
	}

	public String getPartner10BVAG()
	{
		return partner10BVAG;
	}

	public void setPartner10BVAG(String partner10BVAG)
	{
		this.partner10BVAG = partner10BVAG;
	}

	@Override
	public String toString()
	{
		// Reports only the number and name, labelled index and name. For number 7 and name Alpha
		// the result is ParticipatorGridDataProvider [index=7, name=Alpha], and a null field
		// appears as the text null.
		StringBuilder builder = new StringBuilder();
		builder.append("ParticipatorGridDataProvider [index=");
		builder.append(partnerNUMMER);
		builder.append(", name=");
		builder.append(partnerNAME);
		builder.append("]");
		return builder.toString();
	}

}
