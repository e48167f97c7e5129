package com.calbetra.build.jaxb.svn;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * One module of a build with its repository path and revision.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SvnModule {

	/**
	 * All three values come from attributes of the module element and are null when the attribute
	 * is absent.
	 */
	@XmlAttribute
	private String name;

	@XmlAttribute
	private String path;

	@XmlAttribute
	private String revision;

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getRevision() {
		return revision;
	}
}
