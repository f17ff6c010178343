// Stand-in for the vendor SDK (not in the repository): a timestamp with a time zone (the driver only compares
// classes with it).
package com.brameto.presto.dsi.dataengine.utilities;

import java.sql.Timestamp;

public class TimestampTz extends Timestamp
{
    public TimestampTz(long in_millis)
    {
        super(in_millis);
    }
}
