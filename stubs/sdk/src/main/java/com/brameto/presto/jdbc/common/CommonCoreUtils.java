// Stand-in for the vendor SDK (not in the repository): base of a driver's connection-string utilities.
package com.brameto.presto.jdbc.common;

/**
 * Base class of a driver's static connection-string helpers.
 */
public class CommonCoreUtils
{
}
