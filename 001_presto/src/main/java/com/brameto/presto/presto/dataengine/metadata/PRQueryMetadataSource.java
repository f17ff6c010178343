package com.brameto.presto.presto.dataengine.metadata;

import com.brameto.presto.dsi.dataengine.filters.IFilter;
import com.brameto.presto.dsi.dataengine.filters.IdentifierFilter;
import com.brameto.presto.dsi.dataengine.filters.StringPatternFilter;
import com.brameto.presto.dsi.dataengine.interfaces.IDataEngine;
import com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.presto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.presto.dsi.dataengine.interfaces.IResultSet;
import com.brameto.presto.dsi.dataengine.utilities.DataWrapper;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionContexts;
import com.brameto.presto.dsi.dataengine.utilities.ExecutionResult;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.dsi.dataengine.utilities.ParameterInputValue;
import com.brameto.presto.dsi.dataengine.utilities.ParameterMetadata;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An implementation of IMetadataSource that fetches metadata
 * from the Presto server by executing queries.
 */

public abstract class PRQueryMetadataSource implements IMetadataSource
{
    /**
     * The result set and executor are owned by this source. executeQuery closes the previous pair
     * before replacing them, and close releases whatever is left. m_result stays null until a
     * query runs, or when a subclass finds nothing to query.
     */
    protected PRStatement m_statement;
    protected IQueryExecutor m_queryExecutor;
    protected IResultSet m_result;

    /**
     * Unescaped occurrences of these two characters are the LIKE wildcards that force a pattern
     * search in addRestrictionToWhereClause.
     */
    private static final char PR_UNDERSCORE = '_';
    private static final char PR_PERCENT = '%';

    public PRQueryMetadataSource(PRStatement in_parentStatement) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(in_parentStatement.getLog(), in_parentStatement);
        m_statement = in_parentStatement;
    }

    /**
     * @see com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource#close()
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        // The result set is closed before its executor. Either may be null if no query was ever
        // run.
        if (null != m_result)
        {
            m_result.close();
        }
        if (null != m_queryExecutor)
        {
            m_queryExecutor.close();
        }
    }

    /**
     * @see com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource#closeCursor()
     */
    @Override
    public void closeCursor() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        if(m_result != null)
        {
            m_result.closeCursor();
        }
    }

    /**
     * Reads the whole value of the column in the current row and returns its text form. Callers
     * reuse out_data across rows, as getCatalogs does.
     */
    public String getStringValue(int in_columnNum, DataWrapper out_data) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), in_columnNum);
        m_result.getData(in_columnNum, 0, -1, out_data);
        return out_data.getObject().toString();
    }

    /**
     * @see com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource#hasMoreRows()
     */
    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        return m_result.hasMoreRows();
    }

    /**
     * @see com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource#moveToNextRow()
     */
    @Override
    public boolean moveToNextRow()
    {
        try
        {
            // Null when a subclass found nothing to query, so iteration ends with no rows instead
            // of failing.
            if (m_result == null)
            {
                return false;
            }
            return m_result.moveToNextRow();
        }
        catch (ErrorException e){
            LogUtilities.logError(e, m_statement.getLog());
        }
        return false;
    }

    /**
     * Doubles every occurrence of the given quote character so the value can be
     * embedded in a quoted SQL literal or identifier. Null is returned unchanged.
     */
    protected static String escapeQuotes(String in_value, char in_quote)
    {
        if (null == in_value)
        {
            return null;
        }
        String quote = String.valueOf(in_quote);
        // Example with a single quote: it's becomes it''s.
        return in_value.replace(quote, quote + quote);
    }

    /**
     * Add an ESCAPE clause to a metadata query if the string has
     * the escape string in it.
     * @param in_query Metadata SQL query string being generated
     * @param in_string A string that may contain the escape string
     * @param in_escape Escape string
     */
    protected String addEscapeKeyword(String in_query, String in_string, String in_escape)
    {
        String retVal = in_query;

        // Example with escape \: pattern a\_b appends ESCAPE '\' to the query. A pattern without
        // the escape string leaves the query unchanged.
        if (in_string.contains(in_escape))
        {
            // String contains the escape string. Add the ESCAPE construct.
            retVal = in_query + " ESCAPE '" + in_escape + "'";
        }

        return retVal;
    }

    /*
     * Add to "WHERE" clause in metadata query
     *
     * Given a string pattern, this will be added to the WHERE clause
     * in the metadata query.  If the pattern is {@literal \%}, {@literal \_}
     * or {@literal \\}, modify the pattern to no longer be a search pattern with
     * wildcards, and just a string. For example, {@literal\%} is escaped to
     * just%.  In this case, an equals search is used.
     *
     * @param in_query Metadata SQL query string being generated.
     * @param in_filterString Search keyword in which in_query needs to be appended
     * @param in_searchPattern Search pattern to be appended to the metadata query
     * @param in_escape Escape string
     */
    protected String addRestrictionToWhereClause(String in_query, String in_filterString,
                                                 String in_searchPattern, String in_escape)
    {
        // Assume that it is an equals search rather than a LIKE('%') search.
        boolean isEqual = true;
        // Only the first character of in_escape acts as the escape here. An empty in_escape throws
        // StringIndexOutOfBoundsException.
        char escape = in_escape.charAt(0);

        String copyPattern = in_searchPattern;
        // Loop through with an index and strip all escape characters.
        for (int i = 0; i < copyPattern.length(); i++)
        {
            char currentCharacter = copyPattern.charAt(i);
            // If the string contains an unescaped underscore or percent, revert
            // to using LIKE.
            if (PR_PERCENT == currentCharacter || PR_UNDERSCORE == currentCharacter)
            {
                // A single unescaped wildcard decides on LIKE. The scan stops and the partly
                // stripped copy is discarded, because LIKE uses the original pattern with its
                // escapes.
                isEqual = false;
                break;
            }

            // Look ahead to see if escapes have been used.
            if (escape == currentCharacter && copyPattern.length() > i + 1)
            {
                char nextCharacter = copyPattern.charAt(i + 1);
                // Check for \_ or \% or an escaped \\.
                if (PR_PERCENT == nextCharacter || PR_UNDERSCORE == nextCharacter ||
                    escape == nextCharacter)
                {
                    // Strip the escape character.
                    String tempPattern = "";
                    if (0 != i)
                    {
                        tempPattern = copyPattern.substring(0, i);
                    }

                    if (copyPattern.length() > i + 1)
                    {
                        tempPattern =
                            tempPattern +
                            copyPattern.substring(i + 1, copyPattern.length());
                    }

                    // After stripping, the escaped character sits at index i and the loop's i++
                    // steps past it. This way an escaped % or _ never reaches the wildcard check.
                    copyPattern = tempPattern;
                }
            }
        }

        // Examples with escape \ and column col: a\_b gives col='a_b'. a_b gives col LIKE 'a_b'.
        // a\_% gives col LIKE 'a\_%' ESCAPE '\'.
        String retVal = in_query;
        // For operations that all have a similar pattern, create the string.
        if (isEqual)
        {
            // Equals search.
            retVal = in_query + in_filterString + "='" + escapeQuotes(copyPattern, '\'') + "'";
        }
        else
        {
            // LIKE search.
            retVal = in_query + in_filterString + " LIKE '" + escapeQuotes(in_searchPattern, '\'') + "'";

            retVal = addEscapeKeyword(retVal, in_searchPattern, in_escape);
        }

        return retVal;
    }



    /**
     * Create a filter to use while returning metadata results.
     * @param in_metadataSourceColumn column enum.
     * @param in_escapeChar Escape string of the pattern filter.
     * @param in_identifierQuoteChar Quote string of the identifier filter.
     * @param in_filterAsIdentifier flag to choose between the identifier filter and the pattern filter.
     * @param in_queryParams parameters containing Catalog, Schema, Table names.
     *
     */
    protected IFilter createFilter(MetadataSourceColumnTag in_metadataSourceColumn, String in_escapeChar, String in_identifierQuoteChar, boolean in_filterAsIdentifier, Map<MetadataSourceColumnTag, String> in_queryParams)
    {
        // The filter value comes from in_queryParams and is null when the column's key is absent.
        IFilter retVal = null;

        if (in_filterAsIdentifier)
        {
            retVal = new IdentifierFilter(in_metadataSourceColumn, in_queryParams.get(in_metadataSourceColumn), in_identifierQuoteChar);
        }
        else
        {
            retVal = new StringPatternFilter(in_metadataSourceColumn, in_queryParams.get(in_metadataSourceColumn), in_escapeChar);
        }

        return retVal;
    }

    /**
     * Execute a query on Presto and store the result set returned.
     *
     * @param in_query Query to execute
     * @throws ErrorException
     */
    protected void executeQuery(String in_query) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog());
        // Each call replaces the previous result, so earlier cursors from this source are closed
        // afterwards.
        if (null != m_result)
        {
            m_result.close();
        }

        if (null != m_queryExecutor)
        {
            m_queryExecutor.close();
        }

        //Get a DataEngine from the Statement and create a QueryExecutor via which the query
        //is executed against the server.
        IDataEngine dataEngine = m_statement.createDataEngine();
        dataEngine.setDirectExecute();

        m_queryExecutor = dataEngine.prepare(in_query);

        //No parameters are required. Not all execute() calls take Parameter contexts.
        ArrayList<ParameterMetadata> parameterMetadataList = new ArrayList<ParameterMetadata>();
        ArrayList<ArrayList<ParameterInputValue>> parameterValues = new ArrayList<ArrayList<ParameterInputValue>>();
        ExecutionContexts executionContexts = new ExecutionContexts(parameterMetadataList, parameterValues);

        // The parameter lists are empty because metadata queries are built as literal text with
        // nothing to bind.
        m_queryExecutor.execute(executionContexts, m_statement.getWarningListener());

        //The Result from executing a query on the server is returned as an IDataEngine ResultSet.
        ExecutionResult result = m_queryExecutor.getResults().getResultItr().next();
        // Only the first execution result is taken, and it is read as a result set.
        m_result = (IResultSet) result.getResult();
    }

    /**
     * Given, in_queryParams containing an optional catalog
     * this returns catalogs in which to execute the metadata
     * query.
     *
     * If in_fromServer is true, the list of catalogs is retrieved from the
     * server by executing "SHOW CATALOGS" where in_catalog filters the set.
     *
     * Otherwise the list is retrieved from the statement catalog or the
     * optional in_catalog parameter.
     *
     * @throws ErrorException
     */
    protected void getCatalogs(PRStatement in_statement, String in_catalog,
                               boolean in_fromServer, ArrayList<String> out_catalogs) throws ErrorException
    {

        LogUtilities.logFunctionEntrance(m_statement.getLog(), in_fromServer);
        ArrayList<String> catalogs = new ArrayList<String>();

        // An empty catalog name selects nothing, and out_catalogs is left unchanged whatever
        // in_fromServer is.
        if ("".equals(in_catalog))
        {
            return;
        }
        else if (in_fromServer)
        {
            // Query server for the list of catalogs.
            executeQuery("SHOW CATALOGS");

            // One wrapper is reused for every row. Each value is copied out as a String before the
            // next read.
            DataWrapper catalogName = new DataWrapper();

            while (moveToNextRow())
            {
                catalogs.add(getStringValue(0, catalogName));
            }

            if (null == in_catalog)
            {
                // All catalogs are wanted.  Use everything from the server.
                out_catalogs.addAll(catalogs);
            }
            else
            {
                //Search through retrieved catalogs for the one specified.
                for (String catalog : catalogs)
                {
                    // The match is exact and case-sensitive. out_catalogs gets nothing if the
                    // server does not list the name.
                    if (in_catalog.equals(catalog))
                    {
                        out_catalogs.add(in_catalog);
                    }
                }
            }
        }
        else if (null == in_catalog)
        {
            // Optional parameter not specified.  Use the statement catalog.
            String catalog = in_statement.getAPI().getCatalog();

            // An empty statement catalog adds nothing.
            if (!catalog.isEmpty())
            {
                out_catalogs.add(catalog);
            }
        }
        else
        {
            // Use the supplied catalog.
            out_catalogs.add(in_catalog);
        }
    }

    /**
     * Cycle through rows of a result set returned from a query and check
     * if the value of the column specified by the columnNumber passed matches
     * the filter.
     *
     * @param in_colNum column number
     * @param in_filter filter to apply on the result row
     * @return list of values from that columnNumber in the result set that match the filter.
     * @throws ErrorException
     */
    protected List<String> getFilteredItems(int in_colNum, IFilter in_filter) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), in_colNum);
        List<String> retVal = new ArrayList<>();
        DataWrapper data = new DataWrapper();

        // Reads from the current cursor position onward. Rows consumed here cannot be revisited.
        while (m_result.moveToNextRow())
        {
            m_result.getData(in_colNum, 0, -1, data);
            String item = data.getObject().toString();

            if (in_filter.filter(data))
            {
                retVal.add(item);
            }
        }

        return retVal;
    }

    /**
     * Move through the resultset until the row that matches the filter
     * has been found or all rows have been reached.
     *
     * @param in_colNum column number to check against the filter.
     * @param in_filter filter to apply on the result set
     * @return true if the filter is matched by the
     * value in the resultset column corresponding to the columnNumber passed in.
     */
    protected boolean moveToFilteredRow(int in_colNum, IFilter in_filter) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_statement.getLog(), in_colNum);
        DataWrapper data = new DataWrapper();

        // On a match the cursor stays on that row so the caller can read its other columns. On
        // false, every remaining row has been consumed.
        while (m_result.moveToNextRow())
        {
            m_result.getData(in_colNum, 0, -1, data);

            if (in_filter.filter(data))
            {
                return true;
            }
        }

        return false;
    }
}
