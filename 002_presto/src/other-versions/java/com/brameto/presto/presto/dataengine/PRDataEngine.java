/*
 * Creates the metadata sources and query executors for a PRStatement. makeNewMetadataSource maps
 * each MetadataSourceID to a Presto-specific source, passing along the statement and its filter
 * and quoting options, and answers a present but empty catalog or schema filter with an empty
 * source. prepare builds a PRQueryExecutor. If that fails, it re-detects the server's prepare and
 * describe-output support and retries once when either capability has switched off. The
 * direct-execute flag set through setDirectExecute and the Settings read at construction both feed
 * into prepare, so the flag must be set before prepare is called for it to take effect.
 */
package com.brameto.presto.presto.dataengine;

import com.brameto.presto.dsi.dataengine.impl.DSIDataEngine;
import com.brameto.presto.dsi.dataengine.impl.DSIEmptyMetadataSource;
import com.brameto.presto.dsi.dataengine.impl.DSITableTypeOnlyMetadataSource;
import com.brameto.presto.dsi.dataengine.interfaces.IMetadataSource;
import com.brameto.presto.dsi.dataengine.interfaces.IQueryExecutor;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.brameto.presto.dsi.dataengine.utilities.MetadataSourceID;
import com.brameto.presto.dsi.exceptions.ParsingException;
import com.brameto.presto.presto.core.PRConnection;
import com.brameto.presto.presto.core.PRStatement;
import com.brameto.presto.presto.core.Settings;
import com.brameto.presto.presto.dataengine.metadata.PRCatalogOnlyMetadataSource;
import com.brameto.presto.presto.dataengine.metadata.PRCatalogSchemaOnlyMetadataSource;
import com.brameto.presto.presto.dataengine.metadata.PRColumnsMetadataSource;
import com.brameto.presto.presto.dataengine.metadata.PRFunctionsMetadataSource;
import com.brameto.presto.presto.dataengine.metadata.PRTablesMetadataSource;
import com.brameto.presto.presto.dataengine.metadata.PRTypeInfoMetadataSource;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * This data engine is responsible for creating metadata (catalog) data
 * sources for the PRStatement.
 */
public class PRDataEngine extends DSIDataEngine
{

    /**
     * Handed to every PRQueryExecutor that prepare builds. It starts false, and nothing in this
     * class sets it back once setDirectExecute has turned it on.
     */
    private boolean m_isDirectExecute;
    
    private Settings m_settings;
    

    public PRDataEngine(PRStatement in_statement) 
    {
    	super(in_statement);
    	
        LogUtilities.logFunctionEntrance(this.getLog(), in_statement);
        
        m_isDirectExecute = false;
        // Read once from the statement; prepare later reads and refreshes the server capabilities
        // held in this object.
        m_settings = in_statement.getSettings();
    }

   /**
    * Returns a data source corresponding to the IDataEngine.MetadataSourceID
    * argument.
    * <p>
    * Catalog, schema, column and table sources receive the filters; an empty
    * catalog or schema name yields an empty metadata source.
    *
    * @param metadataID
    * @param filterCriteria
    * @param escapeChar
    * @param identifierQuoteChar
    * @param filterAsIdentifier
    * @throws ErrorException
    */
    @Override
    protected IMetadataSource makeNewMetadataSource(
            MetadataSourceID metadataID,
            Map<MetadataSourceColumnTag, String> filterCriteria,
            String escapeChar,
            String identifierQuoteChar,
            boolean filterAsIdentifier) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(this.getLog(), metadataID, filterCriteria,
                escapeChar, identifierQuoteChar, filterAsIdentifier);

        // Any ID without its own case falls through to the default branch and gets an empty
        // metadata source.
        switch (metadataID)
        {
            case TYPE_INFO: 
                return new PRTypeInfoMetadataSource(
                        this.getLog(), filterCriteria, m_settings);
            case FUNCTIONS_JDBC4:
                // The cast assumes the parent statement is a PRStatement, which holds because the
                // constructor only accepts one.
                return new PRFunctionsMetadataSource((PRStatement)getParentStatement());
            case CATALOG_ONLY:
                return new PRCatalogOnlyMetadataSource((PRStatement)getParentStatement());
            case CATALOG_SCHEMA_ONLY:
            	return new PRCatalogSchemaOnlyMetadataSource(
                        (PRStatement) getParentStatement(), 
                        escapeChar, 
                        identifierQuoteChar, 
                        filterAsIdentifier, 
                        filterCriteria);
            case COLUMNS:
            	String catalogName = filterCriteria.get(
            			MetadataSourceColumnTag.CATALOG_NAME);
                String schemaName = filterCriteria.get(
                		MetadataSourceColumnTag.SCHEMA_NAME);
                // A null filter means no restriction and is passed through. Only a present but
                // empty name, such as catalog "", is treated as matching nothing, and it returns
                // an empty source without building a Presto source.
                if ((null != catalogName && catalogName.isEmpty()) ||
               		(null != schemaName && schemaName.isEmpty()))
                {
                	return new DSIEmptyMetadataSource(this.getLog());
                }
                return new PRColumnsMetadataSource(
                		(PRStatement) getParentStatement(), 
            			escapeChar,
            			identifierQuoteChar, 
            			filterAsIdentifier, 
            			filterCriteria);
            case TABLES:
            {
            	// Reuses the variables declared in the COLUMNS case, since all cases share the
            	// switch's scope, and applies the same empty-name rule.
            	catalogName = filterCriteria.get(
            			MetadataSourceColumnTag.CATALOG_NAME);
                schemaName = filterCriteria.get(
                		MetadataSourceColumnTag.SCHEMA_NAME);
                if ((null != catalogName && catalogName.isEmpty()) ||
               		(null != schemaName && schemaName.isEmpty()))
                {
                	return new DSIEmptyMetadataSource(this.getLog());
                }
                return new PRTablesMetadataSource(
                		(PRStatement) getParentStatement(), 
                		escapeChar, 
            			identifierQuoteChar, 
            			filterAsIdentifier,
            			filterCriteria);
            }  
            case TABLETYPE_ONLY:
            	// Table types are a fixed list of TABLE and VIEW rather than values fetched from
            	// the server.
            	List<String> stringList = new ArrayList<String>();
            	stringList.add("TABLE");
            	stringList.add("VIEW");
            	return new DSITableTypeOnlyMetadataSource(getLog(), stringList);
            default:
            	return new DSIEmptyMetadataSource(this.getLog());
        }
    }
    
    /**
     * Set this data engine to a direct execute new Data Engine.
     */
    public void setDirectExecute()
    {
    	this.m_isDirectExecute = true;
    }
    
    /**
     * Creates and returns the query executor for this Data Engine, which is a
     * PRQueryExecutor.
     * 
     * @param in_query
     *            - The query that will be executed.
     * @return - A PRQueryExecutor.
     * @throws ParsingException 
     * 				This exception should never be thrown by this Data Engine, but it is 
     * 				defined in DSIDataEngine.
     * @throws ErrorException 
     */
    public IQueryExecutor prepare(String in_query) throws ParsingException, ErrorException
    {
        LogUtilities.logFunctionEntrance(this.getLog(), in_query);
        // Both capabilities are captured before the first attempt so that, after a failure, they
        // can be compared with what re-detection reports.
        boolean wasPrepareSupported = 
                this.m_settings.m_serverCapabilities.isPrepareSupported();
        boolean wasDescribeSupported = 
                this.m_settings.m_serverCapabilities.isDescribeOutputSupported();
        
        try
        {
            return new PRQueryExecutor(
                    (PRStatement) this.getParentStatement(),
                    in_query, m_isDirectExecute);
        }
        catch (ErrorException ex)
        {
            // explicitly check if prepare syntax is supported
            m_settings.m_serverCapabilities.detectPrepareSupport(
                    (PRConnection) 
                    ((PRStatement)this.getParentStatement()).getParentConnection());
            // Read after detectPrepareSupport so that the comparison below sees the freshly
            // detected state.
            boolean isPrepareSupported =
                    m_settings.m_serverCapabilities.isPrepareSupported();
            boolean isDescribeSupported =
                    m_settings.m_serverCapabilities.isDescribeOutputSupported();
            
            // Retry only if prepare or describe output support was lost;
            // otherwise the error has another cause - rethrow it.
            if ((wasPrepareSupported && !isPrepareSupported) ||
                    (wasDescribeSupported && !isDescribeSupported))
            {
                // Example: prepare was reported as supported before the attempt and re-detection
                // now reports it unsupported, so the executor is rebuilt under the updated
                // capabilities. This is the only retry; an ErrorException from this second attempt
                // propagates to the caller.
                return new PRQueryExecutor(
                        (PRStatement) this.getParentStatement(),
                        in_query, m_isDirectExecute);
            }
            else
            {
                // Reached when neither capability went from supported to unsupported, including
                // when one was already off before the attempt. The original exception is then
                // rethrown unchanged.
                throw ex;
            }
        }
    }
    
}
