package com.calbetra.build;

import com.calbetra.build.jaxb.svn.SvnInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.OffsetDateTime;
import java.util.Date;
import java.util.Properties;

import javax.xml.bind.JAXB;

/**
 * The build information shipped with the program: build.properties (tax period, version, the
 * versions of the regions, build number and date) and svn-info.xml (the modules built).
 */
public final class BuildInfo {

	private static final Properties PROPERTIES = new Properties();

	private static SvnInfo svnInfo;

	static {
		// getResourceAsStream gives null for a missing file, and load(null) throws the
		// NullPointerException caught below.
		try (InputStream in = BuildInfo.class.getResourceAsStream("build.properties")) {
			PROPERTIES.load(in);
		} catch (IOException | NullPointerException e) {
			// Thrown from the static initializer, so the class cannot be used at all when the file
			// is absent.
			throw new IllegalStateException("build.properties missing", e);
		}
	}

	private BuildInfo() {
	}

	public static String getProperty(String key) {
		return PROPERTIES.getProperty(key);
	}

	public static String getVersion() {
		return getProperty("version");
	}

	/** The version of a region of the program, e.g. "canton" or "lujp". */
	public static String getVersion(String region) {
		return getProperty("version." + region);
	}

	public static String getBuildNumber() {
		return getProperty("build.number");
	}

	public static Date getBuildDate() {
		final String date = getProperty("build.date");
		// build.date must be an ISO-8601 date-time with offset, or parse throws
		// DateTimeParseException.
		return date == null ? null : Date.from(OffsetDateTime.parse(date).toInstant());
	}

	public static synchronized SvnInfo getSvnInfo() {
		// Read once on first use and then kept. Synchronized so concurrent first calls read it
		// only once.
		if (svnInfo == null) {
			try (InputStream in = BuildInfo.class.getResourceAsStream("svn-info.xml")) {
				svnInfo = JAXB.unmarshal(in, SvnInfo.class);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return svnInfo;
	}
}
