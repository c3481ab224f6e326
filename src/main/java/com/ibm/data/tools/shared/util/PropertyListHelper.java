/*
 * Offers one static conversion from an XML property list configuration to a string; the present
 * body returns null for every input.
 */
package com.ibm.data.tools.shared.util;

import com.ibm.data.tools.shared.DataToolsRuntimeException;

import org.apache.commons.configuration.plist.XMLPropertyListConfiguration;

public class PropertyListHelper
{
	public static String convertPropertyListToString(XMLPropertyListConfiguration config) throws DataToolsRuntimeException
	{
		return null;
	}
}
