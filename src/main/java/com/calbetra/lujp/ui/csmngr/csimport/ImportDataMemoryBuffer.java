/*
 * Vaadin upload receiver that keeps the upload in memory: each receiveUpload call creates a fresh
 * byte buffer and ImportData, replacing the previous one, and the getters read from it. Before any
 * upload or after cleanBuffer, the getters fall back to an empty name, a new detached buffer, or
 * an empty stream.
 */
package com.calbetra.lujp.ui.csmngr.csimport;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.upload.Receiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Custom File Receiver that stores the incoming content in a memory buffer.
 *
 */
public final class ImportDataMemoryBuffer implements Receiver, Loggable {

	private static final long serialVersionUID = -3695907966222460898L;

	private ImportData importData;

	@Override
	public OutputStream receiveUpload(final String filename, final String mimeType) {
		// Starts with 32768 bytes of capacity and grows as the upload writes more.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(32768);
		importData = new ImportData(filename, mimeType, byteArrayOutputStream);
		return byteArrayOutputStream;
	}

	public ImportData getImportFile() {
		return importData;
	}

	public String getFileName() {
		return importData != null ? importData.getFileName() : "";
	}

	public ByteArrayOutputStream getOutputBuffer() {
		if (importData != null) {
			return (ByteArrayOutputStream) importData.getOutputBuffer();
		} else {
			// This buffer is not attached to any upload, so anything written to it is lost.
			return new ByteArrayOutputStream();
		}
	}

	public InputStream getInputStream() {
		if (importData != null) {
			return importData.getInputStream();
		} else {
			return new ByteArrayInputStream(new byte[0]);
		}
	}

	/**
	 * clean up memory
	 */
	public final void cleanBuffer() {
		importData = null;
	}

	/**
	 * clean up and close streams
	 */
	public final void clean() {
		if (getImportFile() != null) {
			try {
				// Closing byte-array streams has no effect in the JDK; the memory is actually
				// released when the reference is dropped below.
				getImportFile().getOutputBuffer().close();
				getImportFile().getInputStream().close();
			} catch (IOException e) {
				getLogger().log(Level.WARNING, String.format(
						"%s#clean: error closing output und input stream of import upload",
						this.getClass().getSimpleName()));
			} finally {
				// The reference is dropped even if closing throws.
				cleanBuffer();
			}
		}
	}
}
