// Stand-in for a Presto coordinator (test support, not Presto): runs the statements of the client protocol on
// the in-memory H2 database. What H2 cannot run itself (SHOW ..., PREPARE/EXECUTE/DESCRIBE, transactions,
// session statements, Presto's information_schema.columns) is turned into work on H2 here.
package com.brameto.presto.stubs.server;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Engine
{
    private static final int FLAGS = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
    private static final String NAME = "([A-Za-z_][\\w]*|\"(?:[^\"]|\"\")+\")";
    private static final String STRING = "('(?:[^']|'')*')";
    private static final Pattern PREPARE = Pattern.compile("PREPARE\\s+" + NAME + "\\s+FROM\\s+(.+)", FLAGS);
    private static final Pattern EXECUTE = Pattern.compile("EXECUTE\\s+" + NAME + "(?:\\s+USING\\s+(.+))?", FLAGS);
    private static final Pattern DESCRIBE_INPUT = Pattern.compile("DESCRIBE\\s+INPUT\\s+" + NAME, FLAGS);
    private static final Pattern DESCRIBE_OUTPUT = Pattern.compile("DESCRIBE\\s+OUTPUT\\s+" + NAME, FLAGS);
    private static final Pattern DEALLOCATE = Pattern.compile("DEALLOCATE\\s+PREPARE\\s+" + NAME, FLAGS);
    private static final Pattern START = Pattern.compile("START\\s+TRANSACTION(\\s.*)?", FLAGS);
    private static final Pattern COMMIT = Pattern.compile("COMMIT(?:\\s+WORK)?", FLAGS);
    private static final Pattern ROLLBACK = Pattern.compile("ROLLBACK(?:\\s+WORK)?", FLAGS);
    private static final Pattern SET_SESSION =
        Pattern.compile("SET\\s+SESSION\\s+([A-Za-z_][\\w.]*|\"(?:[^\"]|\"\")+\")\\s*=\\s*(.+)", FLAGS);
    private static final Pattern RESET_SESSION =
        Pattern.compile("RESET\\s+SESSION\\s+([A-Za-z_][\\w.]*|\"(?:[^\"]|\"\")+\")", FLAGS);
    private static final Pattern SET_ROLE = Pattern.compile("SET\\s+ROLE\\s+" + NAME + "(?:\\s+IN\\s+" + NAME + ")?", FLAGS);
    private static final Pattern SHOW_CATALOGS =
        Pattern.compile("SHOW\\s+CATALOGS(?:\\s+LIKE\\s+" + STRING + "(?:\\s+ESCAPE\\s+" + STRING + ")?)?", FLAGS);
    private static final Pattern SHOW_SCHEMAS = Pattern.compile("SHOW\\s+SCHEMAS(?:\\s+(?:FROM|IN)\\s+" + NAME + ")?"
        + "(?:\\s+LIKE\\s+" + STRING + "(?:\\s+ESCAPE\\s+" + STRING + ")?)?", FLAGS);
    private static final Pattern SHOW_FUNCTIONS = Pattern.compile("SHOW\\s+FUNCTIONS", FLAGS);
    private static final Pattern SHOW_SESSION = Pattern.compile("SHOW\\s+SESSION", FLAGS);
    private static final Pattern NODE_VERSION = Pattern.compile("SELECT\\s+node_version\\s+FROM\\s+system\\s*\\.\\s*runtime"
        + "\\s*\\.\\s*nodes(?:\\s+WHERE\\s+coordinator\\s*=\\s*true)?", FLAGS);
    private static final Pattern COLUMNS_TABLE = Pattern.compile("(?<![\\w.\"])(?:(\"(?:[^\"]|\"\")+\"|[A-Za-z_]\\w*)\\s*\\.\\s*)?"
        + "(?:\"information_schema\"|information_schema)\\s*\\.\\s*(?:\"columns\"|columns\\b)", Pattern.CASE_INSENSITIVE);
    // H2 quirks (presto-protocol.md §6): a zero length is invalid, and TIME has no fraction unless asked for.
    private static final Pattern ZERO_LENGTH = Pattern.compile("(?i)\\b(?:VAR)?CHAR\\s*\\(\\s*0\\s*\\)");
    private static final Pattern CAST_TO_TIME = Pattern.compile("(?i)\\bAS\\s+TIME\\s*\\)");
    private static final Set<String> DML = Set.of("INSERT", "UPDATE", "DELETE", "MERGE", "TRUNCATE");
    private static final Set<String> MODIFIERS = Set.of("OR", "REPLACE", "LOCAL", "GLOBAL", "TEMPORARY", "TEMP",
        "CACHED", "MEMORY", "FORCE", "UNIQUE", "HASH", "SPATIAL", "PRIMARY", "LINKED", "MATERIALIZED");

    /** An open transaction: its own H2 connection, used by one request at a time. */
    private static final class Transaction
    {
        final String id = UUID.randomUUID().toString();
        final Connection connection;
        final boolean readOnly;
        final ReentrantLock lock = new ReentrantLock();
        volatile long lastUsedMillis = System.currentTimeMillis();

        Transaction(Connection connection, boolean readOnly)
        {
            this.connection = connection;
            this.readOnly = readOnly;
        }
    }

    @FunctionalInterface
    private interface Work<T>
    {
        T run(Connection connection, boolean readOnly) throws Exception;
    }

    private final String catalog;
    private final String jdbcUrl;
    private final String nodeVersion;
    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();

    Engine(String catalog, String jdbcUrl, String nodeVersion)
    {
        this.catalog = catalog;
        this.jdbcUrl = jdbcUrl;
        this.nodeVersion = nodeVersion;
    }

    Connection open() throws SQLException
    {
        return new org.h2.Driver().connect(jdbcUrl, new java.util.Properties());
    }

    // ------------------------------------------------------------------------------------------------------
    // Dispatch

    Outcome execute(Query q) throws Exception
    {
        return dispatch(SqlText.strip(q.sql), q, true);
    }

    private Outcome dispatch(String sql, Query q, boolean direct) throws Exception
    {
        Matcher m;
        if (direct && (m = PREPARE.matcher(sql)).matches())
        {
            return prepare(SqlText.identValue(m.group(1)), SqlText.strip(m.group(2)), q);
        }
        if (direct && (m = EXECUTE.matcher(sql)).matches())
        {
            return executePrepared(SqlText.identValue(m.group(1)), m.group(2), q);
        }
        if (direct && (m = DESCRIBE_INPUT.matcher(sql)).matches())
        {
            return describeInput(SqlText.identValue(m.group(1)), q);
        }
        if (direct && (m = DESCRIBE_OUTPUT.matcher(sql)).matches())
        {
            return describeOutput(SqlText.identValue(m.group(1)), q);
        }
        if (direct && (m = DEALLOCATE.matcher(sql)).matches())
        {
            String name = SqlText.identValue(m.group(1));
            preparedSql(name, q);
            return Outcome.done("DEALLOCATE").header("X-Presto-Deallocated-Prepare", name);
        }
        if (isPreparedControl(sql))
        {
            throw new PrestoError(PrestoError.NOT_SUPPORTED, "Invalid statement type for prepared statement: "
                + String.join(" ", SqlText.leadingWords(sql, 2)));
        }
        if ((m = START.matcher(sql)).matches())
        {
            return startTransaction(m.group(1), q);
        }
        if (COMMIT.matcher(sql).matches())
        {
            return endTransaction(q, true);
        }
        if (ROLLBACK.matcher(sql).matches())
        {
            return endTransaction(q, false);
        }
        if ((m = SET_SESSION.matcher(sql)).matches())
        {
            return setSession(SqlText.identValue(m.group(1)), m.group(2), q);
        }
        if ((m = RESET_SESSION.matcher(sql)).matches())
        {
            return Outcome.done("RESET SESSION").header("X-Presto-Clear-Session", SqlText.identValue(m.group(1)));
        }
        if ((m = SET_ROLE.matcher(sql)).matches())
        {
            String role = m.group(1).startsWith("\"") ? SqlText.identValue(m.group(1)) : m.group(1);
            if (role.equalsIgnoreCase("ALL") || role.equalsIgnoreCase("NONE"))
            {
                role = role.toUpperCase(Locale.ROOT);
            }
            return Outcome.done("SET ROLE").header("X-Presto-Set-Role", role);
        }
        String metadataSql = metadataQuery(sql, q);
        if (metadataSql != null)
        {
            return withConnection(q, (c, ro) -> run(c, metadataSql, q, false));
        }
        return withConnection(q, (c, readOnly) -> run(c, toH2(c, sql), q, readOnly));
    }

    private static boolean isPreparedControl(String sql)
    {
        return PREPARE.matcher(sql).matches() || EXECUTE.matcher(sql).matches()
            || DESCRIBE_INPUT.matcher(sql).matches() || DESCRIBE_OUTPUT.matcher(sql).matches()
            || DEALLOCATE.matcher(sql).matches();
    }

    private static boolean isSessionControl(String sql)
    {
        return START.matcher(sql).matches() || COMMIT.matcher(sql).matches() || ROLLBACK.matcher(sql).matches()
            || SET_SESSION.matcher(sql).matches() || RESET_SESSION.matcher(sql).matches()
            || SET_ROLE.matcher(sql).matches();
    }

    /**
     * The H2 query that answers one of the SHOW statements or the version query, or null for other SQL.
     * Must be called with a statement already stripped.
     */
    private String metadataQuery(String sql, Query q) throws Exception
    {
        Matcher m;
        if ((m = SHOW_CATALOGS.matcher(sql)).matches())
        {
            return "SELECT catalog_name AS \"Catalog\" FROM information_schema.information_schema_catalog_name"
                + like("catalog_name", m.group(1), m.group(2)) + " ORDER BY 1";
        }
        if ((m = SHOW_SCHEMAS.matcher(sql)).matches())
        {
            String cat = m.group(1) != null ? SqlText.identValue(m.group(1)) : q.session.catalog;
            if (cat != null && !cat.equalsIgnoreCase(catalog))
            {
                throw new PrestoError(PrestoError.NOT_FOUND, "Catalog '" + cat + "' does not exist");
            }
            return "SELECT schema_name AS \"Schema\" FROM " + SqlText.ident(catalog) + ".information_schema.schemata"
                + like("schema_name", m.group(2), m.group(3)) + " ORDER BY 1";
        }
        if (SHOW_FUNCTIONS.matcher(sql).matches())
        {
            return withConnection(q, (c, ro) -> functionsQuery(c));
        }
        if (SHOW_SESSION.matcher(sql).matches())
        {
            List<Object[]> rows = new ArrayList<>();
            q.session.properties.entrySet().stream().sorted(Map.Entry.comparingByKey())
                .forEach(e -> rows.add(new Object[] {e.getKey(), e.getValue(), "", "varchar", ""}));
            return values(new String[] {"Name", "Value", "Default", "Type", "Description"},
                new String[] {"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR"}, rows);
        }
        if (NODE_VERSION.matcher(sql).matches())
        {
            return values(new String[] {"node_version"}, new String[] {"VARCHAR"},
                List.<Object[]>of(new Object[] {nodeVersion}));
        }
        return null;
    }

    private static String like(String column, String pattern, String escape)
    {
        if (pattern == null)
        {
            return "";
        }
        return " WHERE " + column + " LIKE " + pattern + (escape == null ? "" : " ESCAPE " + escape);
    }

    // ------------------------------------------------------------------------------------------------------
    // Running SQL on H2

    private <T> T withConnection(Query q, Work<T> work) throws Exception
    {
        if (q.session.inTransaction())
        {
            Transaction tx = transactions.get(q.session.transactionId);
            if (tx == null)
            {
                throw new PrestoError(PrestoError.UNKNOWN_TRANSACTION, "Unknown transaction ID: " + q.session.transactionId);
            }
            tx.lock.lock();
            try
            {
                tx.lastUsedMillis = System.currentTimeMillis();
                applySession(tx.connection, q.session);
                return work.run(tx.connection, tx.readOnly);
            }
            finally
            {
                tx.lock.unlock();
            }
        }
        try (Connection c = open())
        {
            applySession(c, q.session);
            return work.run(c, false);
        }
    }

    /** The session schema and time zone of the request. A schema H2 does not know is left unset. */
    private void applySession(Connection c, Session s)
    {
        if (s.schema != null && (s.catalog == null || s.catalog.equalsIgnoreCase(catalog)))
        {
            try
            {
                c.setSchema(s.schema);
            }
            catch (SQLException e)
            {
                // unqualified names then resolve in H2's default schema
            }
        }
        if (s.timeZone != null)
        {
            try (Statement st = c.createStatement())
            {
                st.execute("SET TIME ZONE " + SqlText.literal(s.timeZone));
            }
            catch (SQLException e)
            {
                // a zone H2 does not know: keep the JVM's
            }
        }
    }

    /** Runs one statement on H2 and turns what it gives into an outcome. */
    private Outcome run(Connection c, String h2Sql, Query q, boolean readOnly) throws Exception
    {
        if (readOnly)
        {
            try (PreparedStatement ps = c.prepareStatement(h2Sql))
            {
                if (ps.getMetaData() == null)
                {
                    throw new PrestoError(PrestoError.READ_ONLY_VIOLATION, "Cannot execute write in a read-only transaction");
                }
            }
        }
        try (Statement st = c.createStatement())
        {
            q.running(st);
            boolean isResult = st.execute(h2Sql);
            Outcome o;
            if (isResult)
            {
                try (ResultSet rs = st.getResultSet())
                {
                    o = result(rs, q);
                }
            }
            else
            {
                long count = st.getLargeUpdateCount();
                String type = updateType(h2Sql);
                o = DML.contains(type) ? Outcome.rowCount(type, Math.max(0, count)) : Outcome.done(type);
                q.progress(Math.max(0, count), 0);
            }
            o.warnings = warnings(st.getWarnings(), c.getWarnings());
            return o;
        }
    }

    private static Outcome result(ResultSet rs, Query q) throws SQLException, PrestoError
    {
        Outcome o = new Outcome();
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        for (int i = 1; i <= n; i++)
        {
            o.columns.add(new Outcome.Column(columnName(md, i), PrestoType.ofColumn(md, i)));
        }
        long bytes = 0;
        while (rs.next())
        {
            if (q.isCancelled())
            {
                throw Query.canceled();
            }
            ArrayNode row = JsonNodeFactory.instance.arrayNode();
            for (int i = 1; i <= n; i++)
            {
                PrestoType t = o.columns.get(i - 1).type;
                row.add(t.encode(t.read(rs, i)));
            }
            o.rows.add(row);
            bytes += row.toString().length();
            q.progress(o.rows.size(), bytes);
        }
        return o;
    }

    private static String columnName(ResultSetMetaData md, int i) throws SQLException
    {
        String label = md.getColumnLabel(i);
        String name = md.getColumnName(i);
        return label.equalsIgnoreCase(name) ? name : label;
    }

    private static ArrayNode warnings(SQLWarning... chains)
    {
        ArrayNode out = null;
        for (SQLWarning w : chains)
        {
            for (; w != null; w = w.getNextWarning())
            {
                if (out == null)
                {
                    out = JsonNodeFactory.instance.arrayNode();
                }
                ObjectNode item = out.addObject();
                item.putObject("warningCode").put("code", w.getErrorCode())
                    .put("name", w.getSQLState() == null ? "WARNING" : w.getSQLState());
                item.put("message", w.getMessage());
            }
        }
        return out;
    }

    /** The update type Presto reports for a statement that gives no result: INSERT, CREATE TABLE, ... */
    private static String updateType(String sql)
    {
        List<String> words = SqlText.leadingWords(sql, 8);
        if (words.isEmpty())
        {
            return "UNKNOWN";
        }
        String first = words.get(0);
        if (first.equals("CREATE") || first.equals("DROP") || first.equals("ALTER"))
        {
            for (String w : words.subList(1, words.size()))
            {
                if (!MODIFIERS.contains(w))
                {
                    return first + " " + w;
                }
            }
        }
        return first;
    }

    /** Rewrites the SQL for H2: Presto's information_schema.columns and the literal quirks of §6. */
    private String toH2(Connection c, String sql) throws SQLException
    {
        String s = SqlText.replaceOutsideQuotes(sql, ZERO_LENGTH, "VARCHAR");
        s = SqlText.replaceOutsideQuotes(s, CAST_TO_TIME, "AS TIME(3))");
        return replaceColumnsTable(c, s);
    }

    // ------------------------------------------------------------------------------------------------------
    // information_schema.columns in Presto's layout

    private String replaceColumnsTable(Connection c, String sql) throws SQLException
    {
        Matcher m = COLUMNS_TABLE.matcher(sql);
        boolean[] quoted = null;
        StringBuilder out = new StringBuilder();
        String derived = null;
        int last = 0;
        while (m.find())
        {
            if (quoted == null)
            {
                quoted = quotedPositions(sql);
            }
            if (quoted[m.start()] || (m.group(1) != null && !SqlText.identValue(m.group(1)).equals(catalog)))
            {
                continue;
            }
            if (derived == null)
            {
                derived = columnsTable(c);
            }
            out.append(sql, last, m.start()).append(derived);
            last = m.end();
        }
        return out.append(sql.substring(last)).toString();
    }

    /** Marks the characters inside string literals and comments. */
    private static boolean[] quotedPositions(String sql)
    {
        boolean[] mask = new boolean[sql.length() + 1];
        int pos = 0;
        List<String> parts = SqlText.segments(sql);
        for (int k = 0; k < parts.size(); k++)
        {
            String p = parts.get(k);
            if (k % 2 == 1 && !p.startsWith("\""))
            {
                for (int i = pos; i < pos + p.length(); i++)
                {
                    mask[i] = true;
                }
            }
            pos += p.length();
        }
        return mask;
    }

    /** A derived table with Presto's information_schema.columns layout, from H2's own metadata. */
    private String columnsTable(Connection c) throws SQLException
    {
        Map<String, List<Object[]>> info = new LinkedHashMap<>();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT table_schema, table_name, column_name, column_default, is_nullable,"
                 + " remarks FROM information_schema.columns ORDER BY table_schema, table_name, ordinal_position"))
        {
            while (rs.next())
            {
                info.computeIfAbsent(rs.getString(1) + "\u0000" + rs.getString(2), k -> new ArrayList<>())
                    .add(new Object[] {rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6)});
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (Map.Entry<String, List<Object[]>> e : info.entrySet())
        {
            String[] key = e.getKey().split("\u0000", 2);
            List<PrestoType> types = new ArrayList<>();
            try (Statement st = c.createStatement();
                 ResultSet rs = st.executeQuery("SELECT * FROM " + SqlText.ident(key[0]) + "." + SqlText.ident(key[1])
                     + " WHERE 1 = 0"))
            {
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++)
                {
                    types.add(PrestoType.ofColumn(md, i));
                }
            }
            catch (SQLException broken)
            {
                continue; // a view H2 can no longer run
            }
            List<Object[]> cols = e.getValue();
            for (int i = 0; i < cols.size() && i < types.size(); i++)
            {
                Object[] col = cols.get(i);
                rows.add(new Object[] {catalog, key[0], key[1], col[0], (long) (i + 1), col[1], col[2],
                    types.get(i).name(), col[3], null});
            }
        }
        return "(" + values(new String[] {"table_catalog", "table_schema", "table_name", "column_name", "ordinal_position",
                "column_default", "is_nullable", "data_type", "comment", "extra_info"},
            new String[] {"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "BIGINT", "VARCHAR", "VARCHAR", "VARCHAR",
                "VARCHAR", "VARCHAR"}, rows) + ")";
    }

    /** A SELECT over VALUES giving these rows under these column names and SQL types. */
    static String values(String[] names, String[] types, List<Object[]> rows)
    {
        StringBuilder sb = new StringBuilder("SELECT ");
        StringBuilder aliases = new StringBuilder();
        for (int i = 0; i < names.length; i++)
        {
            sb.append(i == 0 ? "" : ", ").append("CAST(c").append(i + 1).append(" AS ").append(types[i]).append(") AS ")
                .append(SqlText.ident(names[i]));
            aliases.append(i == 0 ? "" : ", ").append('c').append(i + 1);
        }
        sb.append(" FROM (VALUES ");
        List<Object[]> body = rows.isEmpty() ? List.<Object[]>of(new Object[names.length]) : rows;
        for (int r = 0; r < body.size(); r++)
        {
            sb.append(r == 0 ? "(" : ", (");
            Object[] row = body.get(r);
            for (int i = 0; i < names.length; i++)
            {
                Object v = row[i];
                sb.append(i == 0 ? "" : ", ").append(v == null ? "NULL"
                    : v instanceof String ? SqlText.literal((String) v) : v.toString().toUpperCase(Locale.ROOT));
            }
            sb.append(')');
        }
        sb.append(") AS v(").append(aliases).append(')');
        if (rows.isEmpty())
        {
            sb.append(" WHERE 1 = 0");
        }
        return sb.toString();
    }

    /** SHOW FUNCTIONS: the functions and aliases H2 lists in information_schema.routines. */
    private String functionsQuery(Connection c) throws SQLException
    {
        Map<String, List<String>> args = new LinkedHashMap<>();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT specific_schema, specific_name, data_type, character_maximum_length,"
                 + " numeric_precision, numeric_scale FROM information_schema.parameters"
                 + " WHERE is_result IS DISTINCT FROM 'YES' ORDER BY specific_schema, specific_name, ordinal_position"))
        {
            while (rs.next())
            {
                args.computeIfAbsent(rs.getString(1) + "." + rs.getString(2), k -> new ArrayList<>())
                    .add(h2Type(rs, 3).name());
            }
        }
        List<Object[]> rows = new ArrayList<>();
        try (Statement st = c.createStatement();
             ResultSet rs = st.executeQuery("SELECT routine_name, specific_schema, specific_name, data_type,"
                 + " character_maximum_length, numeric_precision, numeric_scale, routine_type, is_deterministic, remarks"
                 + " FROM information_schema.routines ORDER BY routine_name, specific_name"))
        {
            while (rs.next())
            {
                List<String> a = args.getOrDefault(rs.getString(2) + "." + rs.getString(3), List.of());
                String kind = "AGGREGATE".equalsIgnoreCase(rs.getString(8)) ? "aggregate" : "scalar";
                rows.add(new Object[] {rs.getString(1), h2Type(rs, 4).name(), String.join(", ", a), kind,
                    "YES".equalsIgnoreCase(rs.getString(9)), rs.getString(10) == null ? "" : rs.getString(10)});
            }
        }
        return values(new String[] {"Function", "Return Type", "Argument Types", "Function Type", "Deterministic",
                "Description"},
            new String[] {"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "BOOLEAN", "VARCHAR"}, rows);
    }

    /** The Presto type of an information_schema row: data_type, then length, precision, scale. */
    private static PrestoType h2Type(ResultSet rs, int at) throws SQLException
    {
        long length = rs.getLong(at + 1);
        long precision = length > 0 ? length : rs.getLong(at + 2);
        return PrestoType.fromH2(rs.getString(at), precision, rs.getInt(at + 3));
    }

    // ------------------------------------------------------------------------------------------------------
    // Prepared statements (the client keeps them: they come back in X-Presto-Prepared-Statement)

    private String preparedSql(String name, Query q) throws PrestoError
    {
        String sql = q.session.prepared(name);
        if (sql == null)
        {
            throw new PrestoError(PrestoError.NOT_FOUND, "Prepared statement not found: " + name);
        }
        return SqlText.strip(sql);
    }

    private Outcome prepare(String name, String sql, Query q) throws Exception
    {
        if (isPreparedControl(sql))
        {
            throw new PrestoError(PrestoError.NOT_SUPPORTED, "Invalid statement type for prepared statement: "
                + String.join(" ", SqlText.leadingWords(sql, 2)));
        }
        if (!isSessionControl(sql) && metadataQuery(sql, q) == null)
        {
            // H2 parses and checks the statement now, as Presto would when it is described or run
            withConnection(q, (c, ro) -> {
                c.prepareStatement(toH2(c, sql)).close();
                return null;
            });
        }
        return Outcome.done("PREPARE")
            .header("X-Presto-Added-Prepare", name + "=" + URLEncoder.encode(sql, StandardCharsets.UTF_8));
    }

    private Outcome executePrepared(String name, String using, Query q) throws Exception
    {
        String sql = preparedSql(name, q);
        List<String> params = using == null ? List.of() : SqlText.splitTopLevel(using);
        int markers = SqlText.countMarkers(sql);
        if (markers != params.size())
        {
            throw new PrestoError(PrestoError.SYNTAX_ERROR,
                "Incorrect number of parameters: expected " + markers + " but found " + params.size());
        }
        return dispatch(SqlText.substituteMarkers(sql, params), q, false);
    }

    private Outcome describeInput(String name, Query q) throws Exception
    {
        String sql = preparedSql(name, q);
        List<Object[]> rows = new ArrayList<>();
        if (!isSessionControl(sql) && !isPreparedControl(sql) && metadataQuery(sql, q) == null)
        {
            withConnection(q, (c, ro) -> {
                try (PreparedStatement ps = c.prepareStatement(toH2(c, sql)))
                {
                    ParameterMetaData pm = ps.getParameterMetaData();
                    for (int i = 1; i <= pm.getParameterCount(); i++)
                    {
                        PrestoType t = PrestoType.fromH2(pm.getParameterTypeName(i), pm.getPrecision(i), pm.getScale(i));
                        rows.add(new Object[] {(long) (i - 1), t.name()});
                    }
                }
                return null;
            });
        }
        String values = values(new String[] {"Position", "Type"}, new String[] {"BIGINT", "VARCHAR"}, rows);
        return withConnection(q, (c, ro) -> run(c, values + " ORDER BY 1", q, false));
    }

    private Outcome describeOutput(String name, Query q) throws Exception
    {
        String sql = preparedSql(name, q);
        List<Object[]> rows = new ArrayList<>();
        if (isPreparedControl(sql) || isSessionControl(sql))
        {
            // nothing to describe
        }
        else if (metadataQuery(sql, q) != null)
        {
            for (Outcome.Column col : dispatch(sql, q, false).columns)
            {
                rows.add(new Object[] {col.name, "", "", "", col.type.name(), col.type.fixedSize(), false});
            }
        }
        else
        {
            withConnection(q, (c, ro) -> {
                try (PreparedStatement ps = c.prepareStatement(toH2(c, sql)))
                {
                    ResultSetMetaData md = ps.getMetaData();
                    if (md == null)
                    {
                        rows.add(new Object[] {"rows", "", "", "", "bigint", 8L, false});
                        return null;
                    }
                    for (int i = 1; i <= md.getColumnCount(); i++)
                    {
                        PrestoType t = PrestoType.ofColumn(md, i);
                        String table = nonNull(md.getTableName(i));
                        String column = columnName(md, i);
                        rows.add(new Object[] {column, table.isEmpty() ? "" : nonNull(md.getCatalogName(i)),
                            table.isEmpty() ? "" : nonNull(md.getSchemaName(i)), table, t.name(), t.fixedSize(),
                            !table.isEmpty() && !column.equalsIgnoreCase(md.getColumnName(i))});
                    }
                }
                return null;
            });
        }
        String values = values(new String[] {"Column Name", "Catalog", "Schema", "Table", "Type", "Type Size", "Aliased"},
            new String[] {"VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "VARCHAR", "BIGINT", "BOOLEAN"}, rows);
        return withConnection(q, (c, ro) -> run(c, values, q, false));
    }

    private static String nonNull(String s)
    {
        return s == null ? "" : s;
    }

    // ------------------------------------------------------------------------------------------------------
    // Session and transactions

    private Outcome setSession(String name, String expression, Query q) throws Exception
    {
        // the value is a Presto expression: H2 evaluates it
        String value = withConnection(q, (c, ro) -> {
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT " + toH2(c, expression)))
            {
                rs.next();
                Object v = rs.getObject(1);
                return v == null ? "" : v.toString();
            }
        });
        return Outcome.done("SET SESSION")
            .header("X-Presto-Set-Session", name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    private Outcome startTransaction(String modes, Query q) throws Exception
    {
        if (q.session.inTransaction())
        {
            throw new PrestoError(PrestoError.NOT_SUPPORTED, "Nested transactions not supported");
        }
        int isolation = Connection.TRANSACTION_READ_COMMITTED;
        boolean readOnly = false;
        if (modes != null && !modes.isBlank())
        {
            for (String mode : SqlText.splitTopLevel(modes))
            {
                String norm = mode.trim().replaceAll("\\s+", " ").toUpperCase(Locale.ROOT);
                switch (norm)
                {
                    case "ISOLATION LEVEL READ UNCOMMITTED": isolation = Connection.TRANSACTION_READ_UNCOMMITTED; break;
                    case "ISOLATION LEVEL READ COMMITTED": isolation = Connection.TRANSACTION_READ_COMMITTED; break;
                    case "ISOLATION LEVEL REPEATABLE READ": isolation = Connection.TRANSACTION_REPEATABLE_READ; break;
                    case "ISOLATION LEVEL SERIALIZABLE": isolation = Connection.TRANSACTION_SERIALIZABLE; break;
                    case "READ ONLY": readOnly = true; break;
                    case "READ WRITE": readOnly = false; break;
                    default:
                        throw new PrestoError(PrestoError.SYNTAX_ERROR, "line 1:1: invalid transaction mode: " + mode.trim());
                }
            }
        }
        Connection c = open();
        try
        {
            c.setAutoCommit(false);
            c.setTransactionIsolation(isolation);
            c.setReadOnly(readOnly);
            applySession(c, q.session);
        }
        catch (SQLException e)
        {
            c.close();
            throw e;
        }
        Transaction tx = new Transaction(c, readOnly);
        transactions.put(tx.id, tx);
        return Outcome.done("START TRANSACTION").header("X-Presto-Started-Transaction-Id", tx.id);
    }

    private Outcome endTransaction(Query q, boolean commit) throws Exception
    {
        if (!q.session.inTransaction())
        {
            throw new PrestoError(PrestoError.NOT_IN_TRANSACTION, "No transaction in progress");
        }
        Transaction tx = transactions.remove(q.session.transactionId);
        if (tx == null)
        {
            throw new PrestoError(PrestoError.UNKNOWN_TRANSACTION, "Unknown transaction ID: " + q.session.transactionId);
        }
        tx.lock.lock();
        try (Connection c = tx.connection)
        {
            if (commit)
            {
                c.commit();
            }
            else
            {
                c.rollback();
            }
        }
        finally
        {
            tx.lock.unlock();
        }
        return Outcome.done(commit ? "COMMIT" : "ROLLBACK").header("X-Presto-Clear-Transaction-Id", "true");
    }

    /** Rolls back and forgets transactions left unused for longer than maxIdleMillis. */
    void expireTransactions(long maxIdleMillis)
    {
        long now = System.currentTimeMillis();
        for (Transaction tx : transactions.values())
        {
            if (now - tx.lastUsedMillis > maxIdleMillis && tx.lock.tryLock())
            {
                try (Connection c = tx.connection)
                {
                    transactions.remove(tx.id);
                    c.rollback();
                }
                catch (SQLException e)
                {
                    // closed anyway
                }
                finally
                {
                    tx.lock.unlock();
                }
            }
        }
    }

    void closeTransactions()
    {
        expireTransactions(-1);
    }
}
