package com.calbetra.services.C;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The known file types: MIME type and file extensions (the first one is the usual one).
 */
public enum FileType {

	PDF("application/pdf", "pdf"),
	JPEG("image/jpeg", "jpg", "jpeg", "jpe"),
	PNG("image/png", "png"),
	TIFF("image/tiff", "tif", "tiff"),
	GIF("image/gif", "gif"),
	ZIP("application/zip", "zip"),
	XML("application/xml", "xml"),
	BIN("application/octet-stream", "bin");

	private final String mimeType;

	private final List<String> extensions;

	FileType(String mimeType, String... extensions) {
		this.mimeType = mimeType;
		this.extensions = Arrays.asList(extensions);
	}

	/** The MIME type, e.g. {@code application/pdf}. */
	public String getMimeType() {
		return mimeType;
	}

	/** The usual file extension, without dot. */
	public String getExtension() {
		// Every constant passes at least one extension, so index 0 always exists.
		return extensions.get(0);
	}

	/** The type of the MIME type (parameters such as "; charset" are ignored); BIN when unknown. */
	public static FileType fromMimeType(String mimeType) {
		if (mimeType != null) {
			// Locale.ROOT keeps lowercasing from depending on the default locale: "IMAGE/PNG;
			// charset=x" becomes "image/png".
			final String m = mimeType.split(";")[0].trim().toLowerCase(Locale.ROOT);
			for (final FileType fileType : values()) {
				if (fileType.mimeType.equals(m)) {
					return fileType;
				}
			}
			// Aliases for types listed under another MIME type.
			if ("image/pjpeg".equals(m)) {
				return JPEG;
			}
			if ("text/xml".equals(m)) {
				return XML;
			}
		}
		return BIN;
	}

	/** The type of a file extension (with or without dot, any case), or null when unknown. */
	public static FileType fromExtension(String extension) {
		if (extension == null) {
			return null;
		}
		final String e = extension.trim().toLowerCase(Locale.ROOT).replaceFirst("^\\.", "");
		for (final FileType fileType : values()) {
			// BIN is skipped, so "bin" yields null rather than BIN, unlike fromMimeType, which
			// falls back to BIN.
			if (fileType != BIN && fileType.extensions.contains(e)) {
				return fileType;
			}
		}
		return null;
	}
}
