/*
 * Carries a data server's user name and password, a separate authentication user name, and a flag,
 * as a serializable bean built on the shared base object.
 */
package com.ibm.data.tools.shared.connection.domain;

import com.ibm.data.tools.shared.DataToolsBaseObject;

import java.io.Serializable;

public class DataServerCredential extends DataToolsBaseObject implements
	Serializable
{

    /**
     * Fixed serial version so serialized credentials stay compatible with this class layout.
     */
    private static final long serialVersionUID = -7525239435423265825L;

    /**
     * String fields start empty rather than null, so a fresh credential returns empty strings
     * until set.
     */
    private String dsUserName = "";

    private String dsPwd = "";

    private String authUserName = "";

    private boolean isCredential = false;

    public String getAuthUserName()
    {
	return this.authUserName;
    }

    public void setAuthUserName(String authUserName)
    {
	this.authUserName = authUserName;
    }

    public String getDsPwd()
    {
	return dsPwd;
    }

    public void setDsPwd(String dsPwd)
    {
	this.dsPwd = dsPwd;
    }

    public String getDsUserName()
    {
	return dsUserName;
    }

    public void setDsUserName(String dsUserName)
    {
	this.dsUserName = dsUserName;
    }

    public boolean getIsCredential()
    {
	return isCredential;
    }

    public void setIsCredential(boolean isCredential)
    {
	this.isCredential = isCredential;
    }
}
