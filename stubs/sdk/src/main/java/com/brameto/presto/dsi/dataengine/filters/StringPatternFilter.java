// Stand-in for the vendor SDK (not in the repository): matches a metadata value against an SQL LIKE pattern.
package com.brameto.presto.dsi.dataengine.filters;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.regex.Pattern;

/**
 * Matches the character value of a column against a LIKE pattern: '%' any run of characters, '_' any one
 * character, and the escape string makes the character after it literal. A null pattern matches every value.
 */
public class StringPatternFilter implements IFilter
{
    private final MetadataSourceColumnTag m_column;
    private final Pattern m_pattern;

    /**
     * @param in_column The column filtered.
     * @param in_pattern The LIKE pattern, or null.
     * @param in_escape The escape string, or null for none.
     */
    public StringPatternFilter(MetadataSourceColumnTag in_column, String in_pattern, String in_escape)
    {
        m_column = in_column;
        m_pattern = (null == in_pattern) ? null : toRegex(in_pattern, in_escape);
    }

    @Override
    public boolean filter(DataWrapper in_data) throws ErrorException
    {
        if (null == m_pattern)
        {
            return true;
        }
        String value = in_data.getVarChar();
        return null != value && m_pattern.matcher(value).matches();
    }

    private static Pattern toRegex(String in_pattern, String in_escape)
    {
        boolean hasEscape = null != in_escape && !in_escape.isEmpty();
        StringBuilder regex = new StringBuilder();
        int i = 0;
        while (i < in_pattern.length())
        {
            if (hasEscape && in_pattern.startsWith(in_escape, i) && i + in_escape.length() < in_pattern.length())
            {
                int literal = in_pattern.codePointAt(i + in_escape.length());
                regex.append(Pattern.quote(new String(Character.toChars(literal))));
                i += in_escape.length() + Character.charCount(literal);
                continue;
            }
            int c = in_pattern.codePointAt(i);
            if ('%' == c)
            {
                regex.append(".*");
            }
            else if ('_' == c)
            {
                regex.append('.');
            }
            else
            {
                regex.append(Pattern.quote(new String(Character.toChars(c))));
            }
            i += Character.charCount(c);
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }
}
