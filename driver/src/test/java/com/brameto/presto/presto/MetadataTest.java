package com.brameto.presto.presto;

import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.CATALOG_NAME;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.COLUMN_NAME;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.COLUMN_SIZE;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.DATA_TYPE;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.DATA_TYPE_NAME;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.DECIMAL_DIGITS;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.NULLABLE;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.ORDINAL_POSITION;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.PROCEDURE_NAME;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.PROCEDURE_TYPE;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.SCHEMA_NAME;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.TABLE_NAME;
import static com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag.TABLE_TYPE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brameto.presto.dsi.dataengine.impl.DSIDataEngine;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.exceptions.PRMessageKey;
import com.brameto.presto.stubs.server.PrestoServerStub;
import com.brameto.presto.support.exceptions.ErrorException;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 6: metadata asked for through the data engine, as the host asks for it.
 */
class MetadataTest
{
    private static PrestoServerStub s_server;
    private static PRStatement s_statement;

    @BeforeAll
    static void start() throws Exception
    {
        s_server = PrestoServerStub.start();
        s_server.execute("CREATE SCHEMA sales");
        // The NOT NULL id and the nullable columns give NULLABLE 0 and 1 in columnsOfATable.
        // DECIMAL(10,2) gives size 10 with 2 digits, and VARCHAR(30) gives size 30.
        s_server.execute("CREATE TABLE sales.orders (id INTEGER NOT NULL, amount DECIMAL(10,2), note VARCHAR(30))");
        // A second table matching "order%", whose underscore the escaped pattern below must match
        // literally.
        s_server.execute("CREATE TABLE sales.order_lines (id INTEGER)");
        // A view, so a TABLE_TYPE restriction can tell VIEW from TABLE.
        s_server.execute("CREATE VIEW sales.order_totals AS SELECT SUM(amount) AS total FROM sales.orders");
        // The one function FUNCTIONS_JDBC4 is expected to list, reported as functionNoTable.
        s_server.execute("CREATE ALIAS twice FOR 'java.lang.Math.multiplyExact(int, int)'");
        // No extra connection settings beyond the server's address.
        s_statement = Harness.statement(s_server, "");
    }

    @AfterAll
    static void stop()
    {
        s_server.stop();
    }

    @Test
    void catalogs() throws Exception
    {
        assertEquals(List.of(List.of("memory")), metadata(s_statement, MetadataSourceID.CATALOG_ONLY, Map.of(),
            CATALOG_NAME));
    }

    @Test
    void schemasFilteredByCatalogAndPattern() throws Exception
    {
        // "sa%" is a LIKE pattern. An unknown catalog gives no rows, not an error.
        assertEquals(List.of(List.of("memory", "sales")), metadata(s_statement, MetadataSourceID.CATALOG_SCHEMA_ONLY,
            Map.of(CATALOG_NAME, "memory", SCHEMA_NAME, "sa%"), CATALOG_NAME, SCHEMA_NAME));
        assertEquals(List.of(), metadata(s_statement, MetadataSourceID.CATALOG_SCHEMA_ONLY,
            Map.of(CATALOG_NAME, "other"), CATALOG_NAME, SCHEMA_NAME));
    }

    @Test
    void tablesFilteredByPatternsAndType() throws Exception
    {
        // The rows are sorted first, because only which rows come back is checked, not their
        // order.
        assertEquals(List.of(List.of("memory", "sales", "order_lines", "TABLE"), List.of("memory", "sales", "orders", "TABLE")),
            sorted(metadata(s_statement, MetadataSourceID.TABLES,
                Map.of(SCHEMA_NAME, "sales", TABLE_NAME, "order%", TABLE_TYPE, "TABLE"),
                CATALOG_NAME, SCHEMA_NAME, TABLE_NAME, TABLE_TYPE)));
        assertEquals(List.of(List.of("order_totals", "VIEW")), metadata(s_statement, MetadataSourceID.TABLES,
            Map.of(SCHEMA_NAME, "sales", TABLE_TYPE, "VIEW"), TABLE_NAME, TABLE_TYPE));
        // Backslash is the escape passed to makeNewMetadataResult, so \_ is a literal underscore,
        // not the one-character wildcard.
        assertEquals(List.of(List.of("order_lines")), metadata(s_statement, MetadataSourceID.TABLES,
            Map.of(SCHEMA_NAME, "sales", TABLE_NAME, "order\\_lines"), TABLE_NAME));
    }

    @Test
    void catalogsFromTheServerOrFromTheConnection() throws Exception
    {
        String server = "jdbc:presto://localhost:" + s_server.getPort();
        // No catalog in the URL, so the catalog comes from the server's list: "memory".
        PRStatement noCatalog = (PRStatement) Harness.connect(server).createStatement();
        Map<MetadataSourceColumnTag, String> orders = Map.of(SCHEMA_NAME, "sales", TABLE_NAME, "orders");
        assertEquals(List.of(List.of("memory", "orders")),
            metadata(noCatalog, MetadataSourceID.TABLES, orders, CATALOG_NAME, TABLE_NAME));
        assertEquals(List.of(List.of("memory", "id"), List.of("memory", "amount"), List.of("memory", "note")),
            metadata(noCatalog, MetadataSourceID.COLUMNS, orders, CATALOG_NAME, COLUMN_NAME));

        // Multi-catalog lookup is off, so the catalog must come from the URL path.
        PRStatement single = (PRStatement) Harness.connect(server + "/memory;AllowMetadataFromMultipleCatalogs=0")
            .createStatement();
        assertEquals(List.of(List.of("memory", "orders")),
            metadata(single, MetadataSourceID.TABLES, orders, CATALOG_NAME, TABLE_NAME));
        // This connection has neither a catalog in the URL nor multi-catalog lookup, so TABLES and
        // COLUMNS must fail with CATALOG_NOT_SET.
        PRStatement neither = (PRStatement) Harness.connect(server + ";AllowMetadataFromMultipleCatalogs=0")
            .createStatement();
        for (MetadataSourceID id : List.of(MetadataSourceID.TABLES, MetadataSourceID.COLUMNS))
        {
            ErrorException e = assertThrows(ErrorException.class, () -> metadata(neither, id, orders, TABLE_NAME));
            assertEquals(PRMessageKey.CATALOG_NOT_SET.name(), e.getMessageKeyOrText());
        }
    }

    @Test
    void columnsOfATable() throws Exception
    {
        // Arrays.asList is used because varchar has a null DECIMAL_DIGITS, which List.of rejects.
        // Rows come in ordinal order, 1 to 3.
        assertEquals(Arrays.asList(
            Arrays.asList("id", Types.INTEGER, "integer", 10, 0, 0, 1),
            Arrays.asList("amount", Types.DECIMAL, "decimal(10,2)", 10, 2, 1, 2),
            Arrays.asList("note", Types.VARCHAR, "varchar(30)", 30, null, 1, 3)),
            metadata(s_statement, MetadataSourceID.COLUMNS, Map.of(SCHEMA_NAME, "sales", TABLE_NAME, "orders"),
                COLUMN_NAME, DATA_TYPE, DATA_TYPE_NAME, COLUMN_SIZE, DECIMAL_DIGITS, NULLABLE, ORDINAL_POSITION));
    }

    @Test
    void typeInfoAndTableTypes() throws Exception
    {
        List<List<Object>> types = metadata(s_statement, MetadataSourceID.TYPE_INFO, Map.of(), DATA_TYPE_NAME, DATA_TYPE);
        // Only two entries are checked; the full type list is not fixed here.
        assertTrue(types.contains(Arrays.asList("varchar", Types.VARCHAR)), types.toString());
        assertTrue(types.contains(Arrays.asList("bigint", Types.BIGINT)), types.toString());
        assertEquals(List.of(List.of("TABLE"), List.of("VIEW")),
            metadata(s_statement, MetadataSourceID.TABLETYPE_ONLY, Map.of(), TABLE_TYPE));
    }

    @Test
    void functionsTheServerLists() throws Exception
    {
        assertEquals(List.of(List.of("twice", DatabaseMetaData.functionNoTable)),
            metadata(s_statement, MetadataSourceID.FUNCTIONS_JDBC4, Map.of(), PROCEDURE_NAME, PROCEDURE_TYPE));
    }

    @Test
    void emptyRestrictionsAndUnknownColumns() throws Exception
    {
        // An empty catalog or schema restriction must give no rows without posting a query. The
        // count of posted statements proves that nothing was sent.
        int posted = s_server.getPostedStatements().size();
        assertEquals(List.of(), metadata(s_statement, MetadataSourceID.TABLES, Map.of(CATALOG_NAME, ""), TABLE_NAME));
        assertEquals(List.of(), metadata(s_statement, MetadataSourceID.COLUMNS, Map.of(SCHEMA_NAME, ""), COLUMN_NAME));
        assertEquals(posted, s_server.getPostedStatements().size());

        // TABLE_NAME is not a column of the CATALOG_ONLY result.
        ErrorException e = assertThrows(ErrorException.class,
            () -> metadata(s_statement, MetadataSourceID.CATALOG_ONLY, Map.of(), TABLE_NAME));
        assertEquals(PRMessageKey.METADATA_COLUMN_NOT_FOUND.name(), e.getMessageKeyOrText());
    }

    private static List<List<Object>> metadata(PRStatement statement, MetadataSourceID id,
        Map<MetadataSourceColumnTag, String> restrictions, MetadataSourceColumnTag... columns) throws Exception
    {
        // The restrictions are copied into an EnumMap, since Map.of gives an immutable map.
        Map<MetadataSourceColumnTag, String> map = new EnumMap<>(MetadataSourceColumnTag.class);
        map.putAll(restrictions);
        // The columns list picks which result columns come back, and in which order.
        return ((DSIDataEngine) statement.createDataEngine()).makeNewMetadataResult(id, map, "\\", "\"", false,
            Arrays.asList(columns));
    }

    private static List<List<Object>> sorted(List<List<Object>> rows)
    {
        // Sorts in place by string form. "[memory, sales, order_lines, TABLE]" comes before "[...,
        // orders, ...]" because '_' (0x5F) is below 's' (0x73).
        rows.sort((a, b) -> a.toString().compareTo(b.toString()));
        return rows;
    }
}
