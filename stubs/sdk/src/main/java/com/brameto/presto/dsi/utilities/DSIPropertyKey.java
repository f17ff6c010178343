// Stand-in for the vendor SDK (not in the repository): base of the classes that name a driver's connection keys.
package com.brameto.presto.dsi.utilities;

/**
 * Base class of the classes holding connection setting key names as constants.
 */
public class DSIPropertyKey
{
}
