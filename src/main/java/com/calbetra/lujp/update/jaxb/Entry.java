package com.calbetra.lujp.update.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.NormalizedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for EntryType complex type.
 * 
 */
@XmlRootElement(name = "entry")
@XmlType(name = "EntryType", propOrder = {
    "comment"
})
@XmlAccessorType(XmlAccessType.FIELD)
public class Entry {

    // Optional; null when the entry has no comment element.
    @XmlElement(name = "comment", required = false)
    protected Comment comment;
    // Primitive int attributes default to 0 if absent, because JAXB does not enforce required on
    // unmarshalling.
    @XmlAttribute(name = "targetMediaFileId", required = true)
    protected int targetMediaFileId;
    // Together with updatableVersionMax this bounds the installed versions the package may update;
    // the update check shown here does not use them.
    @XmlAttribute(name = "updatableVersionMin", required = true)
    protected String updatableVersionMin;
    @XmlAttribute(name = "updatableVersionMax", required = true)
    protected String updatableVersionMax;
    // NormalizedStringAdapter turns tabs and line breaks into spaces but does not trim them, so
    // VersionComparator still removes the spaces from newVersion.
    @XmlAttribute(name = "fileName", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    @XmlSchemaType(name = "normalizedString")
    protected String fileName;
    // Compared against the installed version by VersionComparator, so it must be digits separated
    // by dots.
    @XmlAttribute(name = "newVersion", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    @XmlSchemaType(name = "normalizedString")
    protected String newVersion;
    @XmlAttribute(name = "newMediaFileId", required = true)
    protected int newMediaFileId;
    // Held as an int, so a package must be under about 2 GB to be represented.
    @XmlAttribute(name = "fileSize", required = true)
    protected int fileSize;
    @XmlAttribute(name = "md5Sum", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    @XmlSchemaType(name = "normalizedString")
    protected String md5Sum;
    @XmlAttribute(name = "bundledJre", required = true)
    @XmlJavaTypeAdapter(NormalizedStringAdapter.class)
    @XmlSchemaType(name = "normalizedString")
    protected String bundledJre;
    // Primitive boolean attributes default to false when absent.
    @XmlAttribute(name = "archive", required = true)
    protected boolean archive;
    @XmlAttribute(name = "singleBundle", required = true)
    protected boolean singleBundle;

    /**
     * Gets the value of the comment property.
     * 
     * @return possible object is {@link Comment }
     * 
     */
    public Comment getComment() {
        return comment;
    }

    /**
     * Sets the value of the comment property.
     * 
     * @param value
     *     allowed object is {@link Comment }
     * 
     */
    public void setComment(Comment value) {
        this.comment = value;
    }

    /**
     * Gets the value of the targetMediaFileId property.
     * 
     */
    public int getTargetMediaFileId() {
        return targetMediaFileId;
    }

    /**
     * Sets the value of the targetMediaFileId property.
     * 
     */
    public void setTargetMediaFileId(int value) {
        this.targetMediaFileId = value;
    }

    /**
     * Gets the value of the updatableVersionMin property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUpdatableVersionMin() {
        return updatableVersionMin;
    }

    /**
     * Sets the value of the updatableVersionMin property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setUpdatableVersionMin(String value) {
        this.updatableVersionMin = value;
    }

    /**
     * Gets the value of the updatableVersionMax property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getUpdatableVersionMax() {
        return updatableVersionMax;
    }

    /**
     * Sets the value of the updatableVersionMax property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setUpdatableVersionMax(String value) {
        this.updatableVersionMax = value;
    }

    /**
     * Gets the value of the fileName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Gets the value of the newVersion property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getNewVersion() {
        return newVersion;
    }

    /**
     * Sets the value of the newVersion property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setNewVersion(String value) {
        this.newVersion = value;
    }

    /**
     * Gets the value of the newMediaFileId property.
     * 
     */
    public int getNewMediaFileId() {
        return newMediaFileId;
    }

    /**
     * Sets the value of the newMediaFileId property.
     * 
     */
    public void setNewMediaFileId(int value) {
        this.newMediaFileId = value;
    }

    /**
     * Gets the value of the fileSize property.
     * 
     */
    public int getFileSize() {
        return fileSize;
    }

    /**
     * Sets the value of the fileSize property.
     * 
     */
    public void setFileSize(int value) {
        this.fileSize = value;
    }

    /**
     * Gets the value of the md5Sum property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMd5Sum() {
        return md5Sum;
    }

    /**
     * Sets the value of the md5Sum property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setMd5Sum(String value) {
        this.md5Sum = value;
    }

    /**
     * Gets the value of the bundledJre property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getBundledJre() {
        return bundledJre;
    }

    /**
     * Sets the value of the bundledJre property.
     * 
     * @param value
     *     allowed object is {@link String }
     * 
     */
    public void setBundledJre(String value) {
        this.bundledJre = value;
    }

    /**
     * Gets the value of the archive property.
     * 
     */
    public boolean isArchive() {
        return archive;
    }

    /**
     * Sets the value of the archive property.
     * 
     */
    public void setArchive(boolean value) {
        this.archive = value;
    }

    /**
     * Gets the value of the singleBundle property.
     * 
     */
    public boolean isSingleBundle() {
        return singleBundle;
    }

    /**
     * Sets the value of the singleBundle property.
     * 
     */
    public void setSingleBundle(boolean value) {
        this.singleBundle = value;
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Entry [newVersion=");
		builder.append(newVersion);
		builder.append("]");
		return builder.toString();
	}
    
}
