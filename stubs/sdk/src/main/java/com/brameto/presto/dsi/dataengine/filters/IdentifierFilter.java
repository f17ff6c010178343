// Stand-in for the vendor SDK (not in the repository): matches a metadata value against an identifier exactly.
package com.brameto.presto.dsi.dataengine.filters;

import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.support.exceptions.ErrorException;

/**
 * Matches the character value of a column against an identifier, exactly. A quoted identifier is unquoted
 * first (a doubled quote inside stands for one). A null identifier matches every value.
 */
public class IdentifierFilter implements IFilter
{
    private final MetadataSourceColumnTag m_column;
    private final String m_identifier;

    /**
     * @param in_column The column filtered.
     * @param in_identifier The identifier, or null.
     * @param in_quote The identifier quote string, or null for none.
     */
    public IdentifierFilter(MetadataSourceColumnTag in_column, String in_identifier, String in_quote)
    {
        m_column = in_column;
        m_identifier = unquote(in_identifier, in_quote);
    }

    @Override
    public boolean filter(DataWrapper in_data) throws ErrorException
    {
        return null == m_identifier || m_identifier.equals(in_data.getVarChar());
    }

    private static String unquote(String in_identifier, String in_quote)
    {
        if (null == in_identifier || null == in_quote || in_quote.isBlank())
        {
            return in_identifier;
        }
        if (2 * in_quote.length() <= in_identifier.length()
            && in_identifier.startsWith(in_quote)
            && in_identifier.endsWith(in_quote))
        {
            String inner = in_identifier.substring(in_quote.length(), in_identifier.length() - in_quote.length());
            return inner.replace(in_quote + in_quote, in_quote);
        }
        return in_identifier;
    }
}
