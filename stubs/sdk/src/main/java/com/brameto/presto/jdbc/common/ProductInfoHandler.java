// Stand-in for the vendor SDK (not in the repository): the licence check, which refuses every licence.
package com.brameto.presto.jdbc.common;

import com.brameto.presto.jdbc.core.DSDriver;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;
import com.brameto.presto.support.exceptions.ErrorException;

/**
 * Holds the product's licence details. The stand-in has no licence key and accepts none:
 * {@link #validateLicense()} always refuses.
 */
public class ProductInfoHandler
{
    private final String m_licenseFile;
    private final String m_productName;
    private final String m_version;

    /**
     * @param in_licenseFile Name of the licence file the product names.
     * @param in_productName Product name.
     * @param in_version Product version.
     * @param in_productClass A class of the product; the stand-in reads nothing next to it.
     */
    public ProductInfoHandler(String in_licenseFile, String in_productName, String in_version, Class<?> in_productClass)
    {
        m_licenseFile = in_licenseFile;
        m_productName = in_productName;
        m_version = in_version;
    }

    /**
     * Refuses the licence, always.
     *
     * @throws ErrorException Every time.
     */
    public void validateLicense() throws ErrorException
    {
        throw DSDriver.s_CommonMessages.createGeneralException(
            CommonJDBCMessageKey.LICENSE_REFUSED.name(), m_productName, m_version, m_licenseFile);
    }
}
