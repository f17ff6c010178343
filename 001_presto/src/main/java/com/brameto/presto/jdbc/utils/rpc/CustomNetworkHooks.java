/*
 * Builds an optional custom SocketFactory by reflection from the class name held in the settings,
 * and returns null when no class name is set. The class is loaded and must be a SocketFactory
 * subclass. It is then built with its single-String constructor when an argument is set, or with
 * its no-argument constructor otherwise. A loading failure becomes CONN_INVALID_CUSTOM_CLASS and a
 * construction failure becomes CONN_INVALID_METHOD, with the reflection exception kept as the
 * cause.
 */
package com.brameto.presto.jdbc.utils.rpc;

import com.brameto.presto.jdbc.common.CustomNetworkHooksSettings;
import com.brameto.presto.jdbc.core.DSDriver;
import com.brameto.presto.jdbc.exceptions.CommonJDBCMessageKey;
import com.brameto.presto.support.ILogger;
import com.brameto.presto.support.LogUtilities;
import com.brameto.presto.support.exceptions.ErrorException;

import java.lang.reflect.Constructor;

import javax.net.SocketFactory;

/**
 * Class to initialize custom SocketFactory instance and parse expected constructor arguments and results.
 */
public class CustomNetworkHooks {
	/**
	 * Function to get the instance of custom SocketFactory.
	 */
	public static SocketFactory getCustomSocketFactory(final CustomNetworkHooksSettings in_socketFactorySettings,
			final ILogger in_logger) throws ErrorException {

		LogUtilities.logFunctionEntrance(in_logger, in_socketFactorySettings);

		// Stays null when no factory class is configured, so callers must handle a null result.
		SocketFactory result = null;

		if (null != in_socketFactorySettings.m_socketFactory) {
			Class<? extends SocketFactory> socketClass = null;

			try {
				// asSubclass throws ClassCastException for a class that is not a SocketFactory,
				// and that exception, like ClassNotFoundException, lands in the catch below.
				socketClass = (Class.forName(in_socketFactorySettings.m_socketFactory)).asSubclass(SocketFactory.class);
			} catch (Exception e) {
				ErrorException err = DSDriver.s_CommonMessages.createGeneralException(
						CommonJDBCMessageKey.CONN_INVALID_CUSTOM_CLASS.name(),
						new String[] { in_socketFactorySettings.m_socketFactory, e.getClass().getName() });
				err.initCause(e);

				throw err;
			}
			try {
				if (null != in_socketFactorySettings.m_socketFactoryArg) {
					// A set argument needs a public constructor that takes exactly one String;
					// without one, NoSuchMethodException is reported as CONN_INVALID_METHOD.
					Constructor<? extends SocketFactory> constructorArg = socketClass.getConstructor(String.class);
					result = constructorArg.newInstance(in_socketFactorySettings.m_socketFactoryArg);
				} else {
					Constructor<? extends SocketFactory> constructor = socketClass.getConstructor();
					result = constructor.newInstance();
				}
			} catch (Exception e) {
				// The message arguments include the constructor argument, which is null when the
				// no-argument path failed.
				ErrorException err = DSDriver.s_CommonMessages.createGeneralException(
						CommonJDBCMessageKey.CONN_INVALID_METHOD.name(),
						new String[] { in_socketFactorySettings.m_socketFactory, e.getClass().getName(),
								in_socketFactorySettings.m_socketFactoryArg });
				err.initCause(e);

				throw err;
			}
		}

		return result;
	}
}
