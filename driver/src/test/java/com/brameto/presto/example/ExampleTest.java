package com.brameto.presto.example;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brameto.presto.presto.Harness;
import com.brameto.presto.stubs.server.PrestoServerStub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * Job 1: the example's flow, behind the licence check, prints the rows the server computed.
 */
class ExampleTest
{
    @Test
    void printsTheRowsTheServerComputed() throws Exception
    {
        try (PrestoServerStub server = PrestoServerStub.start())
        {
            server.execute("CREATE TABLE fruit (name VARCHAR(10), qty INTEGER)");
            server.execute("INSERT INTO fruit VALUES ('apple', 3), ('pear', 5)");
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            Example.run(Harness.newConnection(), Example.settings(Harness.url(server, "")),
                "SELECT name, qty * 2 AS twice FROM fruit ORDER BY name", new PrintStream(out, true, UTF_8));

            assertEquals("name | twice\napple | 6\npear | 10\n", out.toString(UTF_8).replace("\r", ""));
        }
    }
}
