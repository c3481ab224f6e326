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
			case 1:
				dsHelper =  DB2zOSDataServerHelper.getDataServerHelper();
				break;
			case 2:
				dsHelper =  DB2DataServerHelper.getDataServerHelper();
				break;
			case 8:
				dsHelper =  IDSDataServerHelper.getDataServerHelper();
				break;
			case 16:
				dsHelper =  OracleDataServerHelper.getDataServerHelper();
				break;
			case 32:
			default:
				break;
		}
		return dsHelper;
	}
}
