/*
 * Builds a version fingerprint from the build's tax period and the build version of every Region
 * constant, with both read from BuildInfo.
 */
package com.calbetra.lujp;

import com.calbetra.build.BuildInfo;
import com.calbetra.core.version.IFingerprintResolver;
import com.calbetra.logging.Logging;
import com.calbetra.messages.Messages;
import com.calbetra.text.StringPadder;

public class FingerprintResolver implements IFingerprintResolver {

	protected static final String separator = "-";
	protected static final int padLength = 5;
	
	protected enum Region {
		CANTON("canton"),
		LUJP("lujp");
		
		private String value;
		
		Region(String value) {
			this.value = value;
		}
		
		public String getValue() {
			return this.value;
		}
	}
	
	// Tax period followed by the zero-padded build value of each region, joined by the separator
	@Override
	public String getFingerprint() {
			// The fingerprint stays null if any step throws, because the exception is only logged
			// and not rethrown, so callers must handle a null result.
			String fingerprint = null;
		try {
			
			StringBuffer buffer = new StringBuffer(getTaxPeriod());
			// values() returns constants in declaration order, so CANTON's part always comes
			// before LUJP's, and reordering the constants changes the fingerprint.
			for (Region token: Region.values()) {
				buffer.append(separator).append(zeroPad(token.getValue()));
			}
			
			fingerprint = buffer.toString();
			
		} catch (Exception e) {
			Logging.getLogger().error(Messages.format(this), e);
		}
		
		return fingerprint;
		
	}
	
	protected String getTaxPeriod() {
		return BuildInfo.getProperty("tax.period");
	}

	protected String zeroPad(String key) {
		return StringPadder.pad(BuildInfo.getVersion(key), "0", padLength, StringPadder.Alignment.LEFT, StringPadder.Alignment.LEFT, StringPadder.Alignment.LEFT);
	}
	
}
