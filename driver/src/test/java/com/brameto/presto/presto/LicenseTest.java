package com.brameto.presto.presto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brameto.presto.dsi.core.utilities.ConnSettingRequestMap;
import com.brameto.presto.dsi.core.utilities.Variant;
import com.brameto.presto.jdbc.core.LoginTimeoutConnection;
import com.brameto.presto.presto.core.PRDriver;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.support.exceptions.ErrorException;

import org.junit.jupiter.api.Test;

/**
 * Job 17: as users run it, connecting stops at the licence check.
 */
class LicenseTest
{
    @Test
    void connectingIsRefusedByTheLicenceCheck() throws Exception
    {
        // Only a host and a port are set, and nothing listens on port 1. Since the expected key is
        // the licence error, not a communication error, the licence check comes first.
        ConnSettingRequestMap settings = new ConnSettingRequestMap();
        settings.setProperty("Host", new Variant(0, "localhost"));
        settings.setProperty("Port", new Variant(0, "1"));
        // The connection is built straight from PRDriver, the way users reach it.
        LoginTimeoutConnection connection =
            (LoginTimeoutConnection) new PRDriver().createEnvironment().createConnection();

        ErrorException e = assertThrows(ErrorException.class, () -> connection.connect(settings, 5));
        assertEquals(PRMessageKey.LICENSE_VALIDATION_ERROR.name(), e.getMessageKeyOrText());
    }
}
