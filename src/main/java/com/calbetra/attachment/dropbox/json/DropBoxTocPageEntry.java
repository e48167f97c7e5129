package com.calbetra.attachment.dropbox.json;

import java.io.Serializable;

/**
 * A document listed on a page of a ticket's table of contents:
 * {@code {"id": "...", "name": "...", "size": 1234, "mimeType": "..."}}; the size is that of the
 * decoded content, in bytes.
 */
public class DropBoxTocPageEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * A long, so sizes beyond the int range fit. It is 0 when the answer has no size.
	 */
	private long size;
	private String mimeType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
