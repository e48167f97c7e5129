package com.calbetra.services.C;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.tika.Tika;

/**
 * The MIME type of a content, found from its bytes (magic numbers) and, when these say nothing
 * more specific, from the file name.
 */
public class MimeTypeDetector {

	/**
	 * One Tika instance is shared by all detectors and all calls.
	 */
	private static final Tika TIKA = new Tika();

	public MimeTypeDetector() {
	}

	/**
	 * @param content  the content; read from its start (only the first bytes are looked at)
	 * @param fileName the file name, or null to look at the content only
	 * @return the MIME type, e.g. {@code application/pdf}; {@code application/octet-stream} when
	 *         unknown
	 */
	public String detect(InputStream content, String fileName) throws Exception {
		// Detection marks the stream, reads its first bytes and resets, so a stream without mark
		// support is wrapped in a buffer that has it.
		final InputStream in = content.markSupported() ? content : new BufferedInputStream(content);
		return fileName != null ? TIKA.detect(in, fileName) : TIKA.detect(in);
	}

	/** The MIME type of the given bytes. */
	public String detect(byte[] content) {
		return TIKA.detect(content);
	}
}
