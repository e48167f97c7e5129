package com.calbetra.lujp.update.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the
 * com.calbetra.lujp.update.jaxb package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java
 * representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type
 * definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Empty namespace URIs match the unqualified namespace declared for this package in
	 * package-info.
	 */
	private final static QName _UpdateDescriptorEntry_QNAME = new QName("", "entry");
	private final static QName _UpdateDescriptorEntryComment_QNAME = new QName("", "comment");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package:
	 * com.calbetra.lujp.update.jaxb
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link UpdateDescriptor }
	 * 
	 */
	public UpdateDescriptor createUpdateDescriptor() {
		return new UpdateDescriptor();
	}

	/**
	 * Create an instance of {@link Entry }
	 * 
	 */
	public Entry createEntry() {
		return new Entry();
	}

	/**
	 * Create an instance of {@link Comment }
	 * 
	 */
	public Comment createComment() {
		return new Comment();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Entry }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "entry", scope = UpdateDescriptor.class)
	public JAXBElement<Entry> createEntry(Entry value) {
		return new JAXBElement<Entry>(_UpdateDescriptorEntry_QNAME, Entry.class, value);
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}{@link Comment }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "comment", scope = Entry.class)
	public JAXBElement<Comment> createComment(Comment value) {
		return new JAXBElement<Comment>(_UpdateDescriptorEntryComment_QNAME, Comment.class, value);
	}

}
