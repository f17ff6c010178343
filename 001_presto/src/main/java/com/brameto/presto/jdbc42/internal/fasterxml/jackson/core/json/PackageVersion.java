/*
 * Reports the version of the bundled jackson-core package through Versioned, parsed once when the
 * class loads.
 */
package com.brameto.presto.jdbc42.internal.fasterxml.jackson.core.json;

import com.brameto.presto.jdbc42.internal.fasterxml.jackson.core.Version;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.core.Versioned;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.core.util.VersionUtil;

public final class PackageVersion implements Versioned {
	public final static Version VERSION = VersionUtil.parseVersion(
			"2.9.9", "com.brameto.presto.jdbc42.internal.fasterxml.jackson.core", "jackson-core");

	@Override
	public Version version() {
		// Every call returns the same shared instance.
		return VERSION;
	}
}
