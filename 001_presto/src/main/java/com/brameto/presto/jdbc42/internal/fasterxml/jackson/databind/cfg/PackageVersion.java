/*
 * Reports the version of the bundled jackson-databind package through Versioned, parsed once when
 * the class loads from the fixed string.
 */
package com.brameto.presto.jdbc42.internal.fasterxml.jackson.databind.cfg;

import com.brameto.presto.jdbc42.internal.fasterxml.jackson.core.Version;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.core.Versioned;
import com.brameto.presto.jdbc42.internal.fasterxml.jackson.core.util.VersionUtil;

public final class PackageVersion implements Versioned {
	public final static Version VERSION = VersionUtil.parseVersion(
			"2.9.9.3", "com.brameto.presto.jdbc42.internal.fasterxml.jackson.core", "jackson-databind");

	@Override
	public Version version() {
		// Every call returns the one shared Version instance.
		return VERSION;
	}
}
