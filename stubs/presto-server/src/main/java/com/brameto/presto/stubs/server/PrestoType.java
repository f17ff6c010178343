// Stand-in for a Presto coordinator (test support, not Presto): a Presto type as the client protocol names
// it, read from an H2 type, and the JSON form of its values.
package com.brameto.presto.stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

final class PrestoType
{
    private static final JsonNodeFactory JSON = JsonNodeFactory.instance;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss.SSS");
    /** H2's length of a character type declared without one. */
    private static final long H2_UNBOUNDED = 1_000_000_000L;

    final String raw;
    final List<Long> params;
    final List<PrestoType> children;
    final List<String> fieldNames;

    private PrestoType(String raw, List<Long> params, List<PrestoType> children, List<String> fieldNames)
    {
        this.raw = raw;
        this.params = params;
        this.children = children;
        this.fieldNames = fieldNames;
    }

    static PrestoType of(String raw, Long... params)
    {
        return new PrestoType(raw, List.of(params), List.of(), List.of());
    }

    /** The type name as Presto writes it: varchar(10), decimal(10,2), array(integer), row(a integer,b varchar). */
    String name()
    {
        switch (raw)
        {
            case "array":
                return "array(" + children.get(0).name() + ")";
            case "row":
                StringBuilder sb = new StringBuilder("row(");
                for (int i = 0; i < children.size(); i++)
                {
                    sb.append(i == 0 ? "" : ",").append(fieldNames.get(i)).append(' ').append(children.get(i).name());
                }
                return sb.append(')').toString();
            default:
                if (params.isEmpty())
                {
                    return raw;
                }
                StringBuilder p = new StringBuilder(raw).append('(');
                for (int i = 0; i < params.size(); i++)
                {
                    p.append(i == 0 ? "" : ",").append(params.get(i));
                }
                return p.append(')').toString();
        }
    }

    /** The typeSignature in the old (dotted-version) format: rawType, typeArguments, literalArguments, arguments. */
    ObjectNode signature()
    {
        ObjectNode sig = JSON.objectNode();
        sig.put("rawType", raw);
        ArrayNode typeArgs = sig.putArray("typeArguments");
        ArrayNode literalArgs = sig.putArray("literalArguments");
        ArrayNode args = sig.putArray("arguments");
        for (int i = 0; i < children.size(); i++)
        {
            ObjectNode child = children.get(i).signature();
            typeArgs.add(child);
            ObjectNode arg = args.addObject();
            if (raw.equals("row"))
            {
                literalArgs.add(fieldNames.get(i));
                arg.put("kind", "NAMED_TYPE_SIGNATURE");
                ObjectNode named = arg.putObject("value");
                named.putObject("fieldName").put("name", fieldNames.get(i)).put("delimited", false);
                named.set("typeSignature", child);
            }
            else
            {
                arg.put("kind", "TYPE_SIGNATURE");
                arg.set("value", child);
            }
        }
        for (Long p : params)
        {
            args.addObject().put("kind", "LONG_LITERAL").put("value", p);
        }
        return sig;
    }

    /** Bytes a value of this type takes when its width is fixed (DESCRIBE OUTPUT's Type Size), else 0. */
    long fixedSize()
    {
        switch (raw)
        {
            case "boolean":
            case "tinyint":
                return 1;
            case "smallint":
                return 2;
            case "integer":
            case "real":
            case "date":
                return 4;
            case "bigint":
            case "double":
            case "time":
            case "timestamp":
            case "time with time zone":
            case "timestamp with time zone":
                return 8;
            case "decimal":
                return params.get(0) <= 18 ? 8 : 16;
            case "uuid":
                return 16;
            default:
                return 0;
        }
    }

    // ------------------------------------------------------------------------------------------------------
    // From H2

    /** The type of a result column, from H2's result-set metadata. */
    static PrestoType ofColumn(ResultSetMetaData md, int column) throws SQLException
    {
        return fromH2(md.getColumnTypeName(column), md.getPrecision(column), md.getScale(column));
    }

    /**
     * Reads H2's type text (CHARACTER VARYING, NUMERIC(10, 2), INTEGER ARRAY, ROW("A" INTEGER, ...)); where the
     * text gives no length, precision or scale, those given here are used (H2's metadata reports them apart).
     */
    static PrestoType fromH2(String h2Type, long precision, int scale)
    {
        if (h2Type == null)
        {
            return of("unknown");
        }
        String text = h2Type.toUpperCase(Locale.ROOT).trim();
        // the reported precision of an array or row is not that of a scalar: only the text counts there
        boolean useMetadata = !text.matches(".*\\bARRAY\\b.*") && !text.startsWith("ROW");
        return new Parser(text, useMetadata ? precision : 0, useMetadata ? scale : 0, useMetadata).parse();
    }

    private static final class Parser
    {
        private final String s;
        private final long precision;
        private final int scale;
        private final boolean useMetadata;
        private int pos;

        Parser(String s, long precision, int scale, boolean useMetadata)
        {
            this.s = s;
            this.precision = precision;
            this.scale = scale;
            this.useMetadata = useMetadata;
        }

        PrestoType parse()
        {
            return type(true);
        }

        private void ws()
        {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
            {
                pos++;
            }
        }

        private String word()
        {
            ws();
            int start = pos;
            while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_'))
            {
                pos++;
            }
            return s.substring(start, pos);
        }

        private boolean peekWord(String w)
        {
            ws();
            int save = pos;
            boolean match = word().equals(w);
            pos = save;
            return match;
        }

        private String group()
        {
            // at '(' : returns the text inside the matching ')', quotes honoured
            int depth = 0;
            int start = pos + 1;
            while (pos < s.length())
            {
                char c = s.charAt(pos);
                if (c == '\'' || c == '"')
                {
                    int j = s.indexOf(c, pos + 1);
                    pos = j < 0 ? s.length() : j + 1;
                    continue;
                }
                if (c == '(')
                {
                    depth++;
                }
                else if (c == ')' && --depth == 0)
                {
                    pos++;
                    return s.substring(start, pos - 1);
                }
                pos++;
            }
            return s.substring(Math.min(start, s.length()));
        }

        private PrestoType type(boolean top)
        {
            PrestoType t;
            ws();
            if (peekWord("ROW") && s.substring(pos + 3).trim().startsWith("("))
            {
                word();
                ws();
                String inner = group();
                List<PrestoType> kids = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (String field : SqlText.splitTopLevel(inner))
                {
                    String f = field.trim();
                    String fname;
                    String ftype;
                    if (f.startsWith("\""))
                    {
                        int end = f.indexOf('"', 1);
                        fname = f.substring(1, end);
                        ftype = f.substring(end + 1);
                    }
                    else
                    {
                        int sp = f.indexOf(' ');
                        fname = f.substring(0, sp);
                        ftype = f.substring(sp + 1);
                    }
                    names.add(fname.toLowerCase(Locale.ROOT));
                    kids.add(new Parser(ftype, 0, 0, false).type(false));
                }
                t = new PrestoType("row", List.of(), kids, names);
            }
            else
            {
                List<String> words = new ArrayList<>();
                List<Long> nums = new ArrayList<>();
                boolean sawGroup = false;
                while (true)
                {
                    ws();
                    if (pos >= s.length() || s.charAt(pos) == ',' || s.charAt(pos) == ')' || peekWord("ARRAY"))
                    {
                        break;
                    }
                    if (s.charAt(pos) == '(')
                    {
                        String g = group();
                        if (!sawGroup && g.matches("[\\d\\s,]+"))
                        {
                            for (String n : g.split(","))
                            {
                                nums.add(Long.parseLong(n.trim()));
                            }
                        }
                        sawGroup = true;
                        continue;
                    }
                    String w = word();
                    if (w.isEmpty())
                    {
                        pos++;
                        continue;
                    }
                    words.add(w);
                }
                if (top && useMetadata && !sawGroup)
                {
                    nums.add(precision);
                    nums.add((long) scale);
                }
                t = scalar(String.join(" ", words), nums, !nums.isEmpty());
            }
            while (peekWord("ARRAY"))
            {
                word();
                ws();
                if (pos < s.length() && s.charAt(pos) == '[')
                {
                    int end = s.indexOf(']', pos);
                    pos = end < 0 ? s.length() : end + 1;
                }
                t = new PrestoType("array", List.of(), List.of(t), List.of());
            }
            return t;
        }
    }

    private static PrestoType scalar(String base, List<Long> nums, boolean haveNums)
    {
        long p0 = haveNums && !nums.isEmpty() ? nums.get(0) : 0;
        long p1 = haveNums && nums.size() > 1 ? nums.get(1) : 0;
        switch (base)
        {
            case "CHARACTER VARYING":
            case "VARCHAR":
            case "VARCHAR_IGNORECASE":
            case "NATIONAL CHARACTER VARYING":
                return p0 > 0 && p0 < H2_UNBOUNDED ? of("varchar", p0) : of("varchar");
            case "CHARACTER":
            case "CHAR":
            case "NATIONAL CHARACTER":
                return of("char", p0 > 0 && p0 < H2_UNBOUNDED ? p0 : 1L);
            case "CHARACTER LARGE OBJECT":
            case "CLOB":
            case "ENUM":
            case "GEOMETRY":
                return of("varchar");
            case "BINARY":
            case "BINARY VARYING":
            case "VARBINARY":
            case "BINARY LARGE OBJECT":
            case "BLOB":
            case "JAVA_OBJECT":
                return of("varbinary");
            case "BOOLEAN":
                return of("boolean");
            case "TINYINT":
                return of("tinyint");
            case "SMALLINT":
                return of("smallint");
            case "INTEGER":
            case "INT":
                return of("integer");
            case "BIGINT":
                return of("bigint");
            case "NUMERIC":
            case "DECIMAL":
            case "DEC":
                long p = p0 <= 0 || p0 > 38 ? 38 : p0;
                return of("decimal", p, Math.max(0, Math.min(p1, p)));
            case "REAL":
                return of("real");
            case "DOUBLE PRECISION":
            case "DOUBLE":
            case "FLOAT":
            case "DECFLOAT":
                return of("double");
            case "DATE":
                return of("date");
            case "TIME":
                return of("time");
            case "TIME WITH TIME ZONE":
                return of("time with time zone");
            case "TIMESTAMP":
                return of("timestamp");
            case "TIMESTAMP WITH TIME ZONE":
                return of("timestamp with time zone");
            case "UUID":
                return of("uuid");
            case "JSON":
                return of("json");
            case "NULL":
            case "":
                return of("unknown");
            default:
                if (base.startsWith("INTERVAL"))
                {
                    return of(base.contains("YEAR") || base.contains("MONTH")
                        ? "interval year to month" : "interval day to second");
                }
                return of("varchar");
        }
    }

    // ------------------------------------------------------------------------------------------------------
    // Values

    /** Reads column i of the current row in the Java form that encode() takes. */
    Object read(ResultSet rs, int i) throws SQLException
    {
        switch (raw)
        {
            case "date":
                return rs.getObject(i, LocalDate.class);
            case "time":
                return rs.getObject(i, LocalTime.class);
            case "timestamp":
                return rs.getObject(i, LocalDateTime.class);
            case "time with time zone":
                return rs.getObject(i, OffsetTime.class);
            case "timestamp with time zone":
                return rs.getObject(i, OffsetDateTime.class);
            case "varchar":
            case "char":
            case "json":
            case "uuid":
            case "unknown":
                return rs.getString(i);
            case "interval year to month":
                return rs.getObject(i, Period.class);
            case "interval day to second":
                return rs.getObject(i, Duration.class);
            case "varbinary":
                return rs.getBytes(i);
            case "array":
            {
                Array a = rs.getArray(i);
                if (a == null)
                {
                    return null;
                }
                List<Object> items = new ArrayList<>();
                try (ResultSet elements = a.getResultSet())
                {
                    while (elements.next())
                    {
                        items.add(children.get(0).read(elements, 2));
                    }
                }
                return items;
            }
            case "row":
            {
                Object o = rs.getObject(i);
                if (!(o instanceof ResultSet))
                {
                    return null;
                }
                ResultSet r = (ResultSet) o;
                List<Object> fields = new ArrayList<>();
                if (r.next())
                {
                    for (int k = 0; k < children.size(); k++)
                    {
                        fields.add(children.get(k).read(r, k + 1));
                    }
                }
                return fields;
            }
            default:
                return rs.getObject(i);
        }
    }

    /** The JSON form of a value read by read(). */
    JsonNode encode(Object v)
    {
        if (v == null)
        {
            return JSON.nullNode();
        }
        switch (raw)
        {
            case "array":
            case "row":
            {
                ArrayNode a = JSON.arrayNode();
                List<?> items = (List<?>) v;
                for (int k = 0; k < items.size(); k++)
                {
                    a.add((raw.equals("array") ? children.get(0) : children.get(k)).encode(items.get(k)));
                }
                return a;
            }
            case "boolean":
                return JSON.booleanNode((Boolean) v);
            case "tinyint":
            case "smallint":
            case "integer":
            case "bigint":
                return JSON.numberNode(((Number) v).longValue());
            case "real":
            {
                float f = ((Number) v).floatValue();
                return Float.isFinite(f) ? JSON.numberNode(f) : JSON.textNode(Float.toString(f));
            }
            case "double":
            {
                double d = ((Number) v).doubleValue();
                return Double.isFinite(d) ? JSON.numberNode(d) : JSON.textNode(Double.toString(d));
            }
            case "decimal":
                return JSON.textNode(v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v.toString());
            case "varbinary":
                return JSON.textNode(Base64.getEncoder().encodeToString((byte[]) v));
            case "date":
                return JSON.textNode(v.toString());
            case "time":
                return JSON.textNode(((LocalTime) v).format(TIME));
            case "timestamp":
                return JSON.textNode(((LocalDateTime) v).format(TIMESTAMP));
            case "time with time zone":
            {
                OffsetTime t = (OffsetTime) v;
                return JSON.textNode(t.format(TIME) + " " + zone(t.getOffset()));
            }
            case "timestamp with time zone":
            {
                OffsetDateTime t = (OffsetDateTime) v;
                return JSON.textNode(t.format(TIMESTAMP) + " " + zone(t.getOffset()));
            }
            case "interval day to second":
            {
                Duration d = (Duration) v;
                Duration a = d.abs();
                return JSON.textNode(String.format("%s%d %02d:%02d:%02d.%03d", d.isNegative() ? "-" : "", a.toDays(),
                    a.toHoursPart(), a.toMinutesPart(), a.toSecondsPart(), a.toMillisPart()));
            }
            case "interval year to month":
            {
                long months = ((Period) v).toTotalMonths();
                long a = Math.abs(months);
                return JSON.textNode((months < 0 ? "-" : "") + a / 12 + "-" + a % 12);
            }
            default:
                return JSON.textNode(v instanceof byte[]
                    ? new String((byte[]) v, java.nio.charset.StandardCharsets.UTF_8) : v.toString());
        }
    }

    private static String zone(ZoneOffset offset)
    {
        return offset.getTotalSeconds() == 0 ? "UTC" : offset.getId();
    }
}
