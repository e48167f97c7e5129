/*
 * Wraps one upload's metadata together with the stream it was written to, so the content can be
 * read back after the upload. The kind of output buffer given to the constructor decides how it is
 * read: an in-memory byte buffer is copied out directly, and a file stream is reopened through the
 * path set with setPath. Content length, detected MIME type and location are plain fields that
 * callers and validators fill and read; the MIME type validator writes the detected type. For a
 * file-backed upload, setPath must be called before any read, and any other buffer type reads as
 * empty.
 */
package com.calbetra.lujp.ui.csmngr.csimport;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.upload.receivers.FileData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

/**
 * Extends vaadins FileData to provide:
 * <p>
 * - access to output stream
 * - get content as byte array
 * - meta information
 * - validation data
 *
 */
public final class ImportData extends FileData implements Loggable {

	private static final long serialVersionUID = 1990660630807338154L;
	/**
	 * Used by the min and max size validators; it stays 0 until a caller sets it, so an unset
	 * length is checked as 0.
	 */
	private long contentLength;
	private String determinedMimeType;
	private Path path;
	private String location;

	public ImportData(String fileName, String mimeType, OutputStream outputStream) {
		super(fileName, mimeType, outputStream);
	}

	public final long getContentLength() {
		return contentLength;
	}

	public final void setContentLength(final long contentLength) {
		this.contentLength = contentLength;
	}

	public final String getDeterminedMimeType() {
		return determinedMimeType;
	}

	public final void setDeterminedMimeType(final String determinedMimeType) {
		this.determinedMimeType = determinedMimeType;
	}

	public final InputStream getInputStream() {
		// An unsupported buffer type or a failed file open yields a zero-byte stream rather than
		// null.
		InputStream targetStream = new ByteArrayInputStream(new byte[0]);
		if (getOutputBuffer() instanceof ByteArrayOutputStream) {
			targetStream = new ByteArrayInputStream (
					((ByteArrayOutputStream) getOutputBuffer()).toByteArray());
		} else if (getOutputBuffer() instanceof FileOutputStream) {
			try {
				// The file is reopened through its path because the output stream can only write;
				// each call opens a new stream from the start of the file, and the caller must
				// close it.
				targetStream = new FileInputStream(getPath().toString());
			} catch (IOException e) {
				getLogger().log(Level.WARNING, String.format(
						"Failed to create InputStream for:'%s'", getFileName()), e);
			}
		}
		return targetStream;
	}

	public final byte[] getContentAsBytes() {
		// The fallbacks match getInputStream, but Files.readAllBytes loads the whole file into
		// memory, so a large file-backed upload costs its full size here.
		byte[] result = new byte[0];
		if (getOutputBuffer() instanceof ByteArrayOutputStream) {
			result = ((ByteArrayOutputStream) getOutputBuffer()).toByteArray();
		} else if (getOutputBuffer() instanceof FileOutputStream) {
			try {
				result = Files.readAllBytes(getPath());
			} catch (IOException e) {
				getLogger().log(Level.WARNING, String.format("Failed to create byte array for:'%s'",
						getFileName()), e);
			}
		}
		return result;
	}

	public final void setPath(final Path path) {
		this.path = path;
	}

	public final Path getPath() {
		return path;
	}

	public final String getLocation() {
		return location;
	}

	public final void setLocation(final String location) {
		this.location = location;
	}
}
