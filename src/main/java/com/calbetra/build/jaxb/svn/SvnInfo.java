package com.calbetra.build.jaxb.svn;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The modules of a build: root element svn-info with module elements.
 */
@XmlRootElement(name = "svn-info")
@XmlAccessorType(XmlAccessType.FIELD)
public class SvnInfo {

	/**
	 * Each module child element becomes one entry. With none, the list stays empty.
	 */
	@XmlElement(name = "module")
	private List<SvnModule> modules = new ArrayList<>();

	public List<SvnModule> getModules() {
		return modules;
	}
}
