// Stand-in for a Presto coordinator (test support, not Presto): quote-aware helpers for the SQL text
// the driver sends and for the name=value lists of the X-Presto-* request headers.
package com.brameto.presto.stubs.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlText
{
    private SqlText()
    {
    }

    /** Trims the text and drops trailing statement terminators. */
    static String strip(String sql)
    {
        String s = sql.trim();
        while (s.endsWith(";"))
        {
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }

    /**
     * Splits the text into runs that are outside quotes and comments (even indexes) and runs that are inside
     * them (odd indexes); concatenating the runs gives the text back.
     */
    static List<String> segments(String sql)
    {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        int i = 0;
        int n = sql.length();
        while (i < n)
        {
            char c = sql.charAt(i);
            int end = -1;
            if (c == '\'' || c == '"')
            {
                int j = i + 1;
                while (j < n)
                {
                    if (sql.charAt(j) == c)
                    {
                        if (j + 1 < n && sql.charAt(j + 1) == c)
                        {
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                end = Math.min(j + 1, n);
            }
            else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-')
            {
                int j = sql.indexOf('\n', i);
                end = j < 0 ? n : j;
            }
            else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*')
            {
                int j = sql.indexOf("*/", i + 2);
                end = j < 0 ? n : j + 2;
            }
            if (end < 0)
            {
                cur.append(c);
                i++;
            }
            else
            {
                out.add(cur.toString());
                out.add(sql.substring(i, end));
                cur.setLength(0);
                i = end;
            }
        }
        out.add(cur.toString());
        return out;
    }

    /** Applies a regular-expression replacement to the text outside quotes and comments only. */
    static String replaceOutsideQuotes(String sql, Pattern pattern, String replacement)
    {
        List<String> parts = segments(sql);
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < parts.size(); k++)
        {
            String p = parts.get(k);
            sb.append(k % 2 == 0 ? pattern.matcher(p).replaceAll(replacement) : p);
        }
        return sb.toString();
    }

    /** Counts the ? parameter markers outside quotes and comments. */
    static int countMarkers(String sql)
    {
        List<String> parts = segments(sql);
        int count = 0;
        for (int k = 0; k < parts.size(); k += 2)
        {
            for (char c : parts.get(k).toCharArray())
            {
                if (c == '?')
                {
                    count++;
                }
            }
        }
        return count;
    }

    /** Puts the values in place of the ? markers outside quotes and comments, in order. */
    static String substituteMarkers(String sql, List<String> values)
    {
        List<String> parts = segments(sql);
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int k = 0; k < parts.size(); k++)
        {
            String p = parts.get(k);
            if (k % 2 == 1)
            {
                sb.append(p);
                continue;
            }
            for (char c : p.toCharArray())
            {
                if (c == '?' && next < values.size())
                {
                    sb.append(values.get(next++));
                }
                else
                {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /** Splits a list at the commas that are outside quotes, comments, parentheses and brackets. */
    static List<String> splitTopLevel(String list)
    {
        List<String> out = new ArrayList<>();
        List<String> parts = segments(list);
        StringBuilder cur = new StringBuilder();
        int depth = 0;
        for (int k = 0; k < parts.size(); k++)
        {
            String p = parts.get(k);
            if (k % 2 == 1)
            {
                cur.append(p);
                continue;
            }
            for (char c : p.toCharArray())
            {
                if (c == '(' || c == '[')
                {
                    depth++;
                }
                else if (c == ')' || c == ']')
                {
                    depth--;
                }
                if (c == ',' && depth == 0)
                {
                    out.add(cur.toString().trim());
                    cur.setLength(0);
                }
                else
                {
                    cur.append(c);
                }
            }
        }
        if (!cur.toString().isBlank() || !out.isEmpty())
        {
            out.add(cur.toString().trim());
        }
        return out;
    }

    /** A string literal: the value in single quotes, quotes doubled. */
    static String literal(String value)
    {
        return "'" + value.replace("'", "''") + "'";
    }

    /** A delimited identifier. */
    static String ident(String name)
    {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** The name an identifier token stands for: quotes removed, or lower-cased if unquoted. */
    static String identValue(String token)
    {
        String t = token.trim();
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\""))
        {
            return t.substring(1, t.length() - 1).replace("\"\"", "\"");
        }
        return t.toLowerCase(java.util.Locale.ROOT);
    }

    /** The value of a single-quoted string literal token. */
    static String stringValue(String token)
    {
        String t = token.trim();
        return t.substring(1, t.length() - 1).replace("''", "'");
    }

    /**
     * URL-decodes a header value the stand-in sent URL-encoded. Text that has whitespace was never encoded
     * and is kept; otherwise it is decoded, again while that still changes it and leaves no whitespace (at
     * most three times), which covers a value echoed as received as well as one encoded once more.
     */
    static String decode(String value)
    {
        String v = value.trim();
        for (int round = 0; round < 3; round++)
        {
            if (v.chars().anyMatch(Character::isWhitespace))
            {
                break;
            }
            String d;
            try
            {
                d = URLDecoder.decode(v, StandardCharsets.UTF_8);
            }
            catch (IllegalArgumentException e)
            {
                break;
            }
            if (d.equals(v))
            {
                break;
            }
            v = d;
        }
        return v;
    }

    private static final Pattern ENTRY_START = Pattern.compile(",\\s*(?=[A-Za-z_][\\w.\\-]*\\s*[=:])");

    /**
     * Reads name=value entries from all values of one header, each value holding one entry or a comma-separated
     * list of them (name:value is accepted as well). Values are URL-decoded; the first entry of a name wins.
     */
    static Map<String, String> nameValues(List<String> headerValues)
    {
        Map<String, String> out = new LinkedHashMap<>();
        for (String hv : headerValues)
        {
            if (hv == null || hv.isBlank())
            {
                continue;
            }
            for (String entry : ENTRY_START.split(hv))
            {
                String e = entry.trim();
                int eq = e.indexOf('=');
                if (eq < 0)
                {
                    eq = e.indexOf(':');
                }
                if (eq <= 0)
                {
                    continue;
                }
                String name = decode(e.substring(0, eq).trim());
                out.putIfAbsent(name, decode(e.substring(eq + 1)));
            }
        }
        return out;
    }

    /** The first few words of the statement, upper-cased, comments skipped. */
    static List<String> leadingWords(String sql, int max)
    {
        List<String> parts = segments(sql);
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("[A-Za-z_][A-Za-z_0-9]*|\\S").matcher("");
        for (int k = 0; k < parts.size() && words.size() < max; k++)
        {
            if (k % 2 == 1)
            {
                if (parts.get(k).startsWith("\"") || parts.get(k).startsWith("'"))
                {
                    words.add(parts.get(k));
                }
                continue;
            }
            m.reset(parts.get(k));
            while (m.find() && words.size() < max)
            {
                words.add(m.group().toUpperCase(java.util.Locale.ROOT));
            }
        }
        return words;
    }
}
