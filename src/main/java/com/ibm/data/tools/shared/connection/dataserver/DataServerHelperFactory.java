/*
 * Picks a data server helper from a database type code, taking the helper from the matching
 * class's getDataServerHelper, either from a connection or from the code itself; types without a
 * helper give null.
 */
package com.ibm.data.tools.shared.connection.dataserver;

import com.ibm.data.tools.shared.connection.dataserver.impl.DB2DataServerHelper;
import com.ibm.data.tools.shared.connection.dataserver.impl.DB2zOSDataServerHelper;
import com.ibm.data.tools.shared.connection.dataserver.impl.IDSDataServerHelper;
import com.ibm.data.tools.shared.connection.dataserver.impl.OracleDataServerHelper;
import com.ibm.data.tools.shared.connection.domain.DatabaseConnection;

/**
 * Factory used to create a dataserver helper
 */
public class DataServerHelperFactory {

	/**
	 * Reads the type from the connection and delegates to the int overload, so con must not be
	 * null.
	 */
	public static DataServerHelper createDSHelper(DatabaseConnection con)
	{
		int type = con.getDatabaseType();
		return createDSHelper(type);
	}
	
	public static DataServerHelper createDSHelper(int type)
	{
		DataServerHelper dsHelper = null;
		
		switch(type)
		{
			case DatabaseConnection.DATABASE_DB2ZOS:
				dsHelper =  DB2zOSDataServerHelper.getDataServerHelper();
				break;
			case DatabaseConnection.DATABASE_DB2LUW:
				dsHelper =  DB2DataServerHelper.getDataServerHelper();
				break;
			case DatabaseConnection.DATABASE_INFORMIX:
				dsHelper =  IDSDataServerHelper.getDataServerHelper();
				break;
			case DatabaseConnection.DATABASE_ORACLE:
				dsHelper =  OracleDataServerHelper.getDataServerHelper();
				break;
			// SQL Server shares the default branch and gets no helper, so callers must handle a
			// null result.
			case DatabaseConnection.DATABASE_SQLSERVER:
			default:
				break;
		}
		return dsHelper;
	}
}
