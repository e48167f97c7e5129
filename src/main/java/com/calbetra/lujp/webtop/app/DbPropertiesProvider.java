/*
 * Builds the connection properties for the current and previous tax-year database files, both
 * placed under the folder named by the user.data system property. Implementers get both sets as
 * default methods, and only the previous-year set is marked read-only.
 */
package com.calbetra.lujp.webtop.app;

import com.calbetra.build.BuildInfo;

import java.io.File;
import java.nio.file.FileSystems;
import java.util.Properties;

public interface DbPropertiesProvider {

	default Properties getCurrentYearProperties() {
		final Properties properties = new Properties();
		properties.setProperty("user", "lujp");
		properties.setProperty("password", "RmYbFAWpMwN0LPRJMnEtzEKJSYY=");
		// With user.data "/data" and tax.period "2023" the path is "/data/.lujp2023.db"; if
		// user.data is unset, concat is called on null and throws.
		properties.setProperty("filePath",
				String.format("%s.lujp%s.db", (System.getProperty("user.data").concat(String.valueOf(File.separatorChar))),
						BuildInfo.getProperty("tax.period")));
		return properties;
	}

	default Properties getPreviousYearProperties() {
		final Properties properties = new Properties();
		properties.setProperty("user", "lujp");
		properties.setProperty("password", "RmYbFAWpMwN0LPRJMnEtzEKJSYY=");
		properties.setProperty("readOnly", "true");
		Integer currentYearValue = Integer.parseInt(BuildInfo.getProperty("tax.period"));
		Integer previousYearValue = currentYearValue - 1;
		final String workingFolderPathFileForCurrentYear = System.getProperty("user.data")
				.concat(String.valueOf(FileSystems.getDefault().getSeparator()));
		// Every occurrence of the current year in the folder becomes the previous year, so
		// "/data/2023/" with tax.period 2023 yields "/data/2022/.lujp2022.db"; a folder without
		// the year is kept unchanged.
		String workingFolderPathFileForPreviousYear = workingFolderPathFileForCurrentYear
				.replace(String.valueOf(currentYearValue), String.valueOf(previousYearValue));
		properties.setProperty("filePath",
				String.format("%s.lujp%s.db", workingFolderPathFileForPreviousYear, previousYearValue));
		return properties;
	}
}
