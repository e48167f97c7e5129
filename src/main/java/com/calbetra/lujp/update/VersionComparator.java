/*
 * Compares dotted numeric version strings component by component as arbitrary-size integers, so
 * 1.10 ranks above 1.9 and leading zeros are ignored.
 */
package com.calbetra.lujp.update;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public final class VersionComparator implements Serializable, Comparator<String> {
	private final String separatorRegex;
	private final String digitRegex;
	private final String versionRegex;

	private static final long serialVersionUID = 325360432889662321L;

	public VersionComparator() {
		separatorRegex = "[\\.]";
		digitRegex = "[\\d]+";
		// Accepts one or more digit groups joined by single dots: "1.2.30" matches, while "1..2",
		// ".1", "1." and "1.a" do not.
		versionRegex = String.format("%s(?:%s%s)*", digitRegex, separatorRegex, digitRegex);
	}

	@Override
	public int compare(String lv, String rv) throws IllegalArgumentException {
		// Null or empty input counts as "0", and spaces are stripped before validation, so " 1. 2"
		// compares as "1.2".
		int result = 0;
		String version1 = "0";
		if (StringUtils.isNotEmpty(lv))
			version1 = lv.replace(" ", "");
		String version2 = "0";
		if (StringUtils.isNotEmpty(rv))
			version2 = rv.replaceAll(" ", "");
		if (!version1.matches(versionRegex) || !version2.matches(versionRegex))
			throw new IllegalArgumentException(
					String.format("%s#compare: version[%s] cannot be compared with [%s]", getClass().getSimpleName(), version1, version2));
		String[] components1 = version1.split(separatorRegex);
		String[] components2 = version2.split(separatorRegex);
		Comparator<String> comparator = new BigIntegerComparator();
		// The shorter version is padded with zero components, so 1.2 equals 1.2.0 and 1.2 is below
		// 1.2.1; the first unequal component decides.
		for (int i = 0, n = (components1.length > components2.length ? components1.length : components2.length); i < n; i++) {
			result = comparator.compare(i >= components1.length ? "0" : components1[i], i >= components2.length ? "0" : components2[i]);
			if (result != 0)
				break;
		}
		return result;
	}

	// ------------------------- helper classes
	// ----------------------------------------------------------------------

	private final class BigIntegerComparator implements Comparator<String> {
		@Override
		public int compare(String lv, String rv) {
			// BigInteger avoids overflow for components longer than a long allows; the regex check
			// above guarantees both strings are digits only.
			return new BigInteger(lv).compareTo(new BigInteger(rv));
		}
	}
}
