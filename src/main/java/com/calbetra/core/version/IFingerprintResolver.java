package com.calbetra.core.version;

/**
 * Gives the fingerprint of the program's version.
 */
public interface IFingerprintResolver {

	String getFingerprint();
}
