/*
 * Upload FileData that also holds a content length, a type string and a detected MIME type, all
 * set by callers. It reads the buffered upload bytes back as an array or a stream.
 */
package com.calbetra.lujp.ui.annexes;

import com.vaadin.flow.component.upload.receivers.FileData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class AnnexFileData extends FileData {
	
	private static final long serialVersionUID = -5507379230232087404L;
	
	private long length;
	private String type;
	private String determinedMimeType;
	
	public AnnexFileData(String fileName, String mimeType, OutputStream outputBuffer) {
		super(fileName, mimeType, outputBuffer);
		
	}

	public final long getContentLength() {
		// The length is not derived from the buffer. It stays 0 until setContentLength is called.
		return length;
	}

	public final void setContentLength(long length) {
		this.length = length;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getDeterminedMimeType() {
		return determinedMimeType;
	}

	public final void setDeterminedMimeType(String determinedMimeType) {
		this.determinedMimeType = determinedMimeType;
	}
	
	public final InputStream getInputStream() {
		// Assumes the output buffer is a ByteArrayOutputStream, so any other buffer type throws
		// ClassCastException. Each call copies the bytes written so far into a fresh stream.
		return new ByteArrayInputStream(((ByteArrayOutputStream) getOutputBuffer()).toByteArray());
	}
	
	public final byte[] getContentAsBytes() {
		return ((ByteArrayOutputStream) getOutputBuffer()).toByteArray();
	}

}
