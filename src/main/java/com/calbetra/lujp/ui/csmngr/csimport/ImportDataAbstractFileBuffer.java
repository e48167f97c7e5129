/*
 * Creates the temporary file that a file-backed upload writes into and remembers its path, so a
 * subclass can open the output stream through createFileOutputStream and find the file again later
 * through getPath.
 */
package com.calbetra.lujp.ui.csmngr.csimport;

import com.calbetra.services.logging.Loggable;
import com.calbetra.services.Services;
import com.vaadin.flow.component.upload.receivers.FileFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.logging.Level;

/**
 * Base class for file based ImportData buffers<br>
 * see {@link ImportDataFileBuffer}
 *
 */
public class ImportDataAbstractFileBuffer implements Serializable, Loggable {

	private static final long serialVersionUID = -6181589677212843333L;

	/**
	 * The default factory puts the file in the configured temporary folder and names it sanitized
	 * name + "_" + current milliseconds + ".tmp", e.g. "a.csv" at 1234 ms becomes "a.csv_1234.tmp"
	 * if sanitizing leaves it unchanged; Files.createFile fails if that name already exists.
	 */
	private FileFactory factory = fileName -> {
		File file = Files.createFile(Paths.get(Services.getInstance().getAppConfiguration().getTemporaryFolder(),
				com.calbetra.services.C.FileNameSanitizer
				.sanitize(fileName).concat("_")
				.concat(String.valueOf(System.currentTimeMillis()).concat(".tmp"))))
				.toFile();
		// Only the default factory records the path, so with a factory passed to the other
		// constructor getPath stays null.
		path = file.toPath();
		return file;
	};

	private Path path;

	public ImportDataAbstractFileBuffer() {

	}

	public ImportDataAbstractFileBuffer(FileFactory factory) {
		this.factory = factory;
	}

	public final Path getPath() {
		return path;
	}

	protected FileOutputStream createFileOutputStream(final String fileName) {
		FileOutputStream fileOutputStream = null;
		try {
			// On failure the error is logged and null is returned instead of a stream.
			fileOutputStream = new FileOutputStream(factory.createFile(fileName));
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, String.format(
					"Failed to create file output stream for:%s", fileName), e);
		}
		return fileOutputStream;
	}
}
