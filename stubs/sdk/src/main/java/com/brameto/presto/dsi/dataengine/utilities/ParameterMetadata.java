// Stand-in for the vendor SDK (not in the repository): the metadata of one statement parameter.
package com.brameto.presto.dsi.dataengine.utilities;

public class ParameterMetadata
{
    private final int m_parameterNumber;
    private final ParameterType m_parameterType;
    private final TypeMetadata m_typeMetadata;
    private final long m_columnLength;
    private final String m_name;
    private final boolean m_isUnnamed;
    private final Nullable m_nullable;

    /**
     * @param in_parameterNumber One-based parameter number.
     * @param in_parameterType Direction.
     * @param in_sqlType The java.sql.Types code.
     */
    public ParameterMetadata(int in_parameterNumber, ParameterType in_parameterType, int in_sqlType)
    {
        this(in_parameterNumber, in_parameterType, TypeMetadata.createTypeMetadata(in_sqlType), 0, null, true,
            Nullable.NULLABLE);
    }

    /**
     * @param in_parameterNumber One-based parameter number.
     * @param in_parameterType Direction.
     * @param in_typeMetadata Type.
     * @param in_columnLength Length for character and binary types.
     * @param in_name Name, or null.
     * @param in_isUnnamed True for an unnamed parameter.
     * @param in_nullable Whether the parameter takes NULL.
     */
    public ParameterMetadata(
        int in_parameterNumber,
        ParameterType in_parameterType,
        TypeMetadata in_typeMetadata,
        long in_columnLength,
        String in_name,
        boolean in_isUnnamed,
        Nullable in_nullable)
    {
        m_parameterNumber = in_parameterNumber;
        m_parameterType = in_parameterType;
        m_typeMetadata = in_typeMetadata;
        m_columnLength = in_columnLength;
        m_name = in_name;
        m_isUnnamed = in_isUnnamed;
        m_nullable = in_nullable;
    }

    public int getParameterNumber()
    {
        return m_parameterNumber;
    }

    public TypeMetadata getTypeMetadata()
    {
        return m_typeMetadata;
    }
}
