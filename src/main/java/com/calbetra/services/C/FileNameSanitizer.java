package com.calbetra.services.C;

import java.text.Normalizer;

/**
 * File names: makes a name safe to use as a file name on every platform.
 */
public final class FileNameSanitizer {

	private static final int MAX_LENGTH = 200;

	private FileNameSanitizer() {
	}

	/**
	 * The name without path parts, control characters and the characters that Windows, macOS or
	 * Linux do not allow in file names (each becomes "_"), in Unicode NFC form, with runs of
	 * whitespace made single spaces, without leading or trailing spaces and dots, at most 200
	 * characters (the extension is kept). Applying it twice gives the same name. A null name stays
	 * null; a name with nothing left becomes "_".
	 */
	public static String sanitize(String fileName) {
		if (fileName == null) {
			return null;
		}
		String name = Normalizer.normalize(fileName, Normalizer.Form.NFC);
		// a path keeps only its last part
		final int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		// A trailing separator is kept and becomes "_" below, so "dir/" gives "dir_", not an empty
		// name.
		if (slash >= 0 && slash < name.length() - 1) {
			name = name.substring(slash + 1);
		}
		final StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			final char c = name.charAt(i);
			if (Character.isISOControl(c) || "\\/:*?\"<>|".indexOf(c) >= 0) {
				sb.append('_');
			} else if (Character.isWhitespace(c) || Character.isSpaceChar(c)) {
				sb.append(' ');
			} else {
				sb.append(c);
			}
		}
		name = sb.toString().replaceAll(" {2,}", " ");
		// Dots go too, so ".." or a hidden-file name cannot result.
		name = name.replaceAll("^[ .]+", "").replaceAll("[ .]+$", "");
		if (name.length() > MAX_LENGTH) {
			final int dot = name.lastIndexOf('.');
			// Kept only if the dot is not first and the extension, dot included, has at most 16
			// characters: 250 characters ending ".pdf" give 196 plus ".pdf".
			final String extension = dot > 0 && name.length() - dot <= 16 ? name.substring(dot) : "";
			name = name.substring(0, MAX_LENGTH - extension.length()).replaceAll("[ .]+$", "") + extension;
		}
		return name.isEmpty() ? "_" : name;
	}
}
