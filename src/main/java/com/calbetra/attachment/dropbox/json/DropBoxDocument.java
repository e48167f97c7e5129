/*
 * A JSON-B bean for one document of a ticket, filled by the default constructor and the setters.
 * The service fills error instead of the data when it rejects the request.
 */
package com.calbetra.attachment.dropbox.json;

import java.io.Serializable;

/**
 * A document of a ticket: {@code {"id": "...", "name": "...", "mimeType": "...", "content": "<base64>"}}.
 */
public class DropBoxDocument implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String mimeType;
	/**
	 * Base64 text, still to be decoded; it is null when the answer carried none.
	 */
	private String content;
	private DropBoxError error;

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

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/** The content, base64 encoded. */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public DropBoxError getError() {
		return error;
	}

	public void setError(DropBoxError error) {
		this.error = error;
	}
}
