package com.calbetra.lujp.ui.annexes;

import com.calbetra.services.logging.Loggable;
import com.vaadin.flow.component.upload.MultiFileReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * A {@link MultiFileReceiver} class that will be used as receiver
 * to upload multiple files into memory.<br>
 * Each file is associated with {@link AnnexFileData} object.
 */
public final class AnnexMultiFileMemoryBuffer implements MultiFileReceiver, Loggable {

	private static final long serialVersionUID = -8800538976782626392L;

	private Map<String, AnnexFileData> files = new HashMap<>();
	
	@Override
	public OutputStream receiveUpload(String fileName, String mimeType) {
		// Each upload gets its own in-memory buffer with a 32768-byte starting capacity that grows
		// as data arrives.
		ByteArrayOutputStream outBuffer = new ByteArrayOutputStream(32768);
		
		//Map file name with the created buffer along with the mime type
		files.put(fileName, new AnnexFileData(fileName, mimeType, outBuffer));
		
		return outBuffer;
	}
	
	public Set<String> getFiles() {
		// The returned set is a live view of the map, so later uploads and removals show through
		// it.
		return files.keySet();
	}
	
	public AnnexFileData getFileData(String fileName) {
		return files.get(fileName);
	}
	
	/**
	 * Returns the {@link ByteArrayOutputStream} containing the {@link OutputStream} data of a specific file.
	 * @param fileName the name of the file.
	 * @return the {@link ByteArrayOutputStream} containing data about the file 
	 */
	public ByteArrayOutputStream getOutputBuffer(String fileName) {
		// An unknown name yields a fresh empty buffer rather than null, so callers can read it
		// without a null check.
		return files.containsKey(fileName) ? ((ByteArrayOutputStream) files.get(fileName).getOutputBuffer()) : new ByteArrayOutputStream();
	}
	
	/**
	 * Returns the {@link InputStream} containing the {@link OutputStream} data of a specific file.
	 * @param fileName the name of the file
	 * @return the {@link InputStream} containing data about the file
	 */
	public InputStream getInputStream(String fileName) {
		// An unknown name yields an empty stream rather than null.
		return files.containsKey(fileName) ? files.get(fileName).getInputStream() : new ByteArrayInputStream(new byte[0]);
	}
	
	/**
	 * Removes all the files from internal file buffer.<br>
	 * Note that the buffers are not closed here.
	 */
	public final void cleanBuffer() {
		files.clear();
	}
	
	/**
	 * Removes a single file from internal buffer.<br>
	 * Differently from {@link #cleanBuffer()} this methods closes the buffer too.
	 * @param fileName the file to be removed
	 */
	public final void clean(String fileName) {
		if(files.containsKey(fileName)) {
			try {
				// The entry is removed in the finally block, so it leaves the map even when
				// closing the buffer fails.
				files.get(fileName).getOutputBuffer().close();
			} catch (IOException e) {
				getLogger().log(Level.WARNING, String.format("%s#clean: error closing output buffer for file:%s", getClass().getSimpleName(), fileName));
			}
			finally {
				files.remove(fileName);
			}
		}
	}

		
}
