/*
 * Data engine bound to a single PRStatement. prepare builds a PRQueryExecutor for a query and
 * retries once when a failure leads to a downgrade of the detected server capabilities.
 * makeNewMetadataSource maps each metadata request kind to a Presto-backed source, a fixed
 * table-type list, or an empty source. The direct-execute flag set by setDirectExecute is passed
 * to every executor created after that.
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
 * DataEngine for Presto
 */
public class PRDataEngine extends DSIDataEngine
{
    /**
     * Settings object for this driver.
     */
    private Settings m_settings;
    /**
     * False until setDirectExecute runs and never reset here, so once set it applies to every
     * later prepare call on this engine.
     */
    private boolean m_isDirectExecute;

    /**
     * PRDataEngine constructor
     */
    public PRDataEngine(PRStatement in_statement)
    {
        super(in_statement);
        LogUtilities.logFunctionEntrance(getLog(), in_statement);
        m_isDirectExecute = false;
        // The settings come from the parent statement's connection, so capability changes made
        // here are seen by that connection's other statements.
        m_settings = in_statement.getSettings();
    }

    /**
     * @return The query executor to run the query.
     */
    @Override
    public IQueryExecutor prepare(String in_queryString) throws ParsingException, ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog(), in_queryString);
        // Snapshot of the capabilities before the attempt, so a downgrade caused by re-detection
        // can be recognised afterwards.
        boolean capabilityDetected = m_settings.m_serverCapabilities.isPrepareSupported();
        boolean describeOutputCapabilityDetected = m_settings.m_serverCapabilities.isDescribeOutputSupported();
        boolean capabilityDetectedAfterCreateQueryExecutor;
        boolean describeOutputCapabilityDetectedAfterCreateQueryExecutor;
        
        try
        {
            return new PRQueryExecutor((PRStatement)getParentStatement(), in_queryString, m_isDirectExecute);
        }
        catch (ErrorException errorException)
        {
            //Re-detect prepared statement support.
            m_settings.m_serverCapabilities.detectPrepareSupport((PRConnection) ((PRStatement) getParentStatement()).getParentConnection());

            // A retry happens only if prepare support or describe-output support went from true to
            // false. For example, prepare true before and false after gives a second executor; if
            // both were already false, stayed the same, or went from false to true, the original
            // exception is rethrown.
            capabilityDetectedAfterCreateQueryExecutor = m_settings.m_serverCapabilities.isPrepareSupported();

            describeOutputCapabilityDetectedAfterCreateQueryExecutor = m_settings.m_serverCapabilities.isDescribeOutputSupported();
            
            //If supported, was set to not supported after creating the Q.E. 
            if ((capabilityDetected && !capabilityDetectedAfterCreateQueryExecutor) || 
                (describeOutputCapabilityDetected && !describeOutputCapabilityDetectedAfterCreateQueryExecutor))
            {
                // The retry is not wrapped in a try, so a failure here propagates and no third
                // attempt is made.
                return new PRQueryExecutor((PRStatement)getParentStatement(), in_queryString, m_isDirectExecute);
            }
            //Throw same exception.
            else
            {
                // The original exception is rethrown, not the re-detection outcome.
                throw errorException;
            }
        }
        
    }

    @Override
    protected IMetadataSource makeNewMetadataSource(
        MetadataSourceID in_metadataSourceID,
        Map<MetadataSourceColumnTag, String> in_tagToColumnNameMapping,
        String in_escapeChar,
        String in_identifierQuoteChar,
        boolean in_filterAsIdentifier) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(
            getLog(),
            in_metadataSourceID,
            in_tagToColumnNameMapping,
            in_escapeChar,
            in_identifierQuoteChar,
            in_filterAsIdentifier);
        
        // Each metadata ID gets its own source; any ID not listed falls to the empty source.
        switch(in_metadataSourceID)
        {
            case TYPE_INFO:
                return new PRTypeInfoMetadataSource(getLog(), in_tagToColumnNameMapping, m_settings);

            case CATALOG_ONLY:
                return new PRCatalogOnlyMetadataSource(
                        (PRStatement) getParentStatement()
                );

            case CATALOG_SCHEMA_ONLY:
                return new PRCatalogSchemaOnlyMetadataSource(
                        (PRStatement) getParentStatement(),
                        in_escapeChar,
                        in_identifierQuoteChar,
                        in_filterAsIdentifier,
                        in_tagToColumnNameMapping
                );

            case COLUMNS:
                // columns are not available for empty catalog and schema
                String catalog = in_tagToColumnNameMapping.get(MetadataSourceColumnTag.CATALOG_NAME);
                String schemaName = in_tagToColumnNameMapping.get(MetadataSourceColumnTag.SCHEMA_NAME);
                if ((null != catalog && catalog.isEmpty()) || (null != schemaName && schemaName.isEmpty()))
                {
                    return new DSIEmptyMetadataSource(getLog());
                }
                else
                {
                    // The multi-catalog flag comes before the filter flag here, the reverse of the
                    // PRTablesMetadataSource call below.
                    return new PRColumnsMetadataSource(
                            (PRStatement) getParentStatement(),
                            in_escapeChar,
                            in_identifierQuoteChar,
                            m_settings.m_allowMetadataFromMultipleCatalogs,
                            in_filterAsIdentifier,
                            in_tagToColumnNameMapping
                    );
                }

            case TABLES:
                // tables are not available for empty catalog and schema
                catalog = in_tagToColumnNameMapping.get(MetadataSourceColumnTag.CATALOG_NAME);
                schemaName = in_tagToColumnNameMapping.get(MetadataSourceColumnTag.SCHEMA_NAME);
                if ((null != catalog && catalog.isEmpty()) || (null != schemaName && schemaName.isEmpty()))
                {
                    return new DSIEmptyMetadataSource(getLog());
                }
                else
                {
                    // The filter flag comes before the multi-catalog flag here, the reverse of the
                    // PRColumnsMetadataSource call above.
                    return new PRTablesMetadataSource(
                            (PRStatement) getParentStatement(),
                            in_escapeChar,
                            in_identifierQuoteChar,
                            in_filterAsIdentifier,
                            m_settings.m_allowMetadataFromMultipleCatalogs,
                            in_tagToColumnNameMapping
                    );
                }

            case TABLETYPE_ONLY:
                // Table types are a fixed list built locally without querying the server.
                List<String> tableTypeOnly = new ArrayList<String>();
                //Supported table types in Presto
                tableTypeOnly.add("TABLE");
                tableTypeOnly.add("VIEW");
                return new DSITableTypeOnlyMetadataSource(getLog(), tableTypeOnly);

            case FUNCTIONS_JDBC4:
                // Function metadata is built from the parent statement, like the other
                // Presto-backed sources.
                return new PRFunctionsMetadataSource((PRStatement) getParentStatement());

            default:
                // Unlisted metadata IDs return no rows rather than raising an error.
                return new DSIEmptyMetadataSource(getLog());
        }
    }
    
    @Override
    public void setDirectExecute()
    {
        // Only sets the flag; executors that already exist are not affected.
        m_isDirectExecute = true;
    }
}
