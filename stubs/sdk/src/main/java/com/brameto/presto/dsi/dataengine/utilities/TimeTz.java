// Stand-in for the vendor SDK (not in the repository): a time of day with a time zone (the driver only compares
// classes with it).
package com.brameto.presto.dsi.dataengine.utilities;

import java.sql.Time;

public class TimeTz extends Time
{
    public TimeTz(long in_millis)
    {
        super(in_millis);
    }
}
