package com.calbetra.lujp.ui.csmngr.csimport;

import com.vaadin.flow.component.upload.Receiver;

import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.logging.Level;

/**
 * Custom File Receiver that stores the incoming content in a file.
 * The file is deleted by {@link #clean()}.
 * <p>
 * Can be used to upload big amounts of data.
 */
public class ImportDataFileBuffer extends ImportDataAbstractFileBuffer implements Receiver {

	private static final long serialVersionUID = -4622533355038874258L;

	private ImportData file;

	@Override
	public OutputStream receiveUpload(final String fileName,
			final String mimeType) {
		// The factory sets the path during this call, so getPath must be read only after it.
		FileOutputStream fileOutputStream = createFileOutputStream(fileName);
		file = new ImportData(fileName, mimeType, fileOutputStream);
		// ImportData reads its content back through this path, so it is copied here while it
		// belongs to this upload.
		file.setPath(getPath());
		return fileOutputStream; // Return the output stream to write to
	}

	public ImportData getFileData() {
		return file;
	}

	public String getFileName() {
		return file != null ? file.getFileName() : "";
	}

	/**
	 * Returns null when no upload has been received or the descriptor cannot be read.
	 */
	public FileDescriptor getFileDescriptor() {
		FileDescriptor descriptor = null;
		if (file != null) {
			try {
				descriptor = ((FileOutputStream) file.getOutputBuffer()).getFD();
			} catch (IOException e) {
				getLogger().log(Level.WARNING, String.format(
						"Failed to get file descriptor for: %s", getFileName()), e);
			}
		}
		return descriptor;
	}

	public InputStream getInputStream() {
		InputStream returnStream = new ByteArrayInputStream(new byte[0]);

		if (file != null) {
			try {
				// The written file is read from its start through its own path.
				returnStream = new FileInputStream(getPath().toFile());
			} catch (IOException e) {
				getLogger().log(Level.WARNING, String.format(
						"Failed to create InputStream for: '%s", getFileName()), e);
			}
		}
		return returnStream;
	}

	/**
	 * clean up memory
	 */
	public final void cleanBuffer() {
		file = null;
	}

	/**
	 * clean up and close streams
	 */
	public final void clean() {
		if (getFileData() != null) {
			try {
				// The output is closed first so the written content is flushed before the cleanup
				// read and the delete.
				// Without a created file the upload got no output stream, so there is none to close.
				if (getFileData().getOutputBuffer() != null) {
					getFileData().getOutputBuffer().close();
				}
				getFileData().getInputStream().close();
			} catch (IOException e) {
				getLogger().log(Level.WARNING, String.format(
						"%s#clean: error closing output and input stream of import upload",
						this.getClass().getSimpleName()));
			} finally {
				// The reference is dropped even when closing fails. The path is kept, so the file
				// is still deleted afterwards.
				cleanBuffer();
				if (getPath() != null) {
					try {
						// Only the most recent upload's file is removed. Files from earlier
						// uploads into this buffer are not tracked.
						Files.deleteIfExists(getPath());
					} catch (Exception e) {
						getLogger().log(Level.WARNING, String.format(
								"%s#clean: error deleting import upload file:%s",
								this.getClass().getSimpleName(), getPath()));
					}
				}
			}
		}
	}
}
