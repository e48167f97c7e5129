/*
 * A JSON-B bean for the error part of a drop-box answer; the code is what callers match against
 * the ticket error codes.
 */
package com.calbetra.attachment.dropbox.json;

import java.io.Serializable;

/**
 * The error part of an answer of the drop-box service: {@code {"code": "...", "message": "..."}}.
 */
public class DropBoxError implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String message;

	public DropBoxError() {
	}

	public DropBoxError(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Gives "code: message", with "null" for a missing part, e.g. "TICKET_EXPIRED: null".
		return String.format("%s: %s", code, message);
	}
}
