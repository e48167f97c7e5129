/*
 * Unit tests, with no UI running, of rules the start path depends on: layered configuration
 * lookup, text lookup by key and locale, numeric version comparison and the build fingerprint
 * string. Each test builds its object directly and checks fixed values that come from the
 * project's resource files.
 */
package com.calbetra.lujp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calbetra.lujp.update.VersionComparator;
import com.calbetra.services.config.AppConfiguration;
import com.calbetra.services.i18n.A;

import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/**
 * The rules the start path rests on: configuration and translation priority, version comparison,
 * the fingerprint's format.
 */
class StartRulesTest {

	@Test
	void webtopConfigurationOverridesApplicationConfiguration() {
		final AppConfiguration config = new AppConfiguration();
		// application_config says web, webtop_config (priority 1) says webtop
		assertFalse(config.isWebMode());
		assertEquals("steuern.lu.2021 jP", config.getString("taxcase.default.locationname"));
		// getList splits the stored value at the given separator, so the expected list fixes both
		// the entries and their order.
		assertEquals(List.of("application/pdf", "image/jpeg", "image/png", "image/tiff"),
				config.getList("annex.upload.acceptedTypes", ","));
	}

	@Test
	void translationsComeFromTheProviderOfHighestPriorityAndFallBackToGerman() {
		final A provider = new A();
		final String german = provider.getTranslation("navi.casemngr", Locale.GERMAN);
		assertFalse(german.startsWith("!"));
		assertEquals(german, provider.getTranslation("navi.casemngr", Locale.ENGLISH));
		assertTrue(provider.getTranslation("csmngr.grid.total", Locale.GERMAN, 3).contains("3"));
	}

	@Test
	void versionsCompareComponentByComponent() {
		final VersionComparator comparator = new VersionComparator();
		// Components compare as numbers and not as text: 9 < 10, so "1.9" comes before "1.10" even
		// though it sorts after it as a string.
		assertTrue(comparator.compare("1.9", "1.10") < 0);
		// The test expects a missing component to count as zero ("1" equals "1.0"), null to equal
		// "0.0", and a non-numeric component to throw.
		assertEquals(0, comparator.compare("1.0", "1"));
		assertEquals(0, comparator.compare(null, "0.0"));
		assertTrue(comparator.compare("21.1.1", "21.1.0") > 0);
		assertThrows(IllegalArgumentException.class, () -> comparator.compare("1.a", "1"));
	}

	@Test
	void fingerprintIsTaxPeriodWithZeroPaddedRegionVersions() {
		// build.properties: version.canton=12, version.lujp=3
		assertEquals("2021-00012-00003", new FingerprintResolver().getFingerprint());
	}
}
