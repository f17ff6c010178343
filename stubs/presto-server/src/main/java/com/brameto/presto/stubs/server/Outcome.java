// Stand-in for a Presto coordinator (test support, not Presto): what running one statement produced: a
// result (columns and encoded rows), or an update type with its response headers.
package com.brameto.presto.stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Outcome
{
    static final class Column
    {
        final String name;
        final PrestoType type;

        Column(String name, PrestoType type)
        {
            this.name = name;
            this.type = type;
        }
    }

    final List<Column> columns = new ArrayList<>();
    final List<ArrayNode> rows = new ArrayList<>();
    /** Set for statements that report an update type (then rows hold the one count or flag row). */
    String updateType;
    /** Response headers to send with the page carrying the update type. */
    final Map<String, String> headers = new LinkedHashMap<>();
    /** SQLWarnings of the H2 statement, as the protocol's warnings array; null if none. */
    ArrayNode warnings;

    /** A DML outcome: rows bigint [[count]]. */
    static Outcome rowCount(String updateType, long count)
    {
        Outcome o = new Outcome();
        o.updateType = updateType;
        o.columns.add(new Column("rows", PrestoType.of("bigint")));
        o.rows.add(JsonNodeFactory.instance.arrayNode().add(count));
        return o;
    }

    /** A DDL or session/transaction/prepare outcome: result boolean [[true]]. */
    static Outcome done(String updateType)
    {
        Outcome o = new Outcome();
        o.updateType = updateType;
        o.columns.add(new Column("result", PrestoType.of("boolean")));
        o.rows.add(JsonNodeFactory.instance.arrayNode().add(true));
        return o;
    }

    Outcome header(String name, String value)
    {
        headers.put(name, value);
        return this;
    }
}
