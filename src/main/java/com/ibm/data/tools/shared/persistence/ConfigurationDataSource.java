/*
 * Builds a pooled data source for the configuration database from configuration properties,
 * decrypting stored passwords before use. The string constructor reads the driver, boot password,
 * password, user id and URL properties in that order. setUrl then appends the data directory, the
 * database name and a creation flag, plus encryption attributes when a boot password was set
 * earlier.
 */
package com.ibm.data.tools.shared.persistence;

import com.ibm.data.tools.shared.security.PasswordHelper;
import com.ibm.data.tools.shared.util.DataToolsConfigPropertiesHelper;
import com.ibm.data.tools.shared.util.UriPathHelper;

import java.io.File;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public class ConfigurationDataSource extends BasicDataSource {
	public ConfigurationDataSource() {
		super();
	}

	public ConfigurationDataSource(String xmlConfiguration) {
		this
				.setDriverClassName(DataToolsConfigPropertiesHelper
						.getConfigProperty("shared.persistence.configurationdb.driver"));
		// The boot password must be set before setUrl, which reads it; otherwise the URL gets no
		// encryption attributes.
		this
				.setBootPassword(DataToolsConfigPropertiesHelper
						.getConfigProperty("shared.persistence.configurationdb.bootpassword"));
		this
		.setPassword(DataToolsConfigPropertiesHelper
				.getConfigProperty("shared.persistence.configurationdb.password"));
		this
				.setUsername(DataToolsConfigPropertiesHelper
						.getConfigProperty("shared.persistence.configurationdb.userid"));
		this
				.setUrl(DataToolsConfigPropertiesHelper
						.getConfigProperty("shared.persistence.configurationdb.url"));
	}

	private static final Log log = LogFactory
			.getLog(ConfigurationDataSource.class);

	private static final String CONFIGURATION_DATABASE_NAME = "datatoolsconsoledb";
	private String bootPassword = null;

	@Override
	public synchronized void setUrl(String url) {
		// For a base URL U and directory D on a Unix-like system, the result is U + D +
		// "/datatoolsconsoledb;create=true".
		String dbfolder = UriPathHelper.DATATOOLS_DATA_DIRECTORY;

		this.url = new StringBuilder().append(url).append(dbfolder)
				.append(File.separator).append(CONFIGURATION_DATABASE_NAME)
				.append(";create=true").toString();
		if (bootPassword != null) { //bootPassword existed, enable encryption
			this.url = this.url + ";dataEncryption=true;bootPassword="
					+ bootPassword;
		}
	}

	// Decrypt the bootpassword
	public void setBootPassword(String password) {
		this.bootPassword = PasswordHelper.decryptPassword(password);
	}

	// Decrypt the password
	@Override
	public synchronized void setPassword(String dbPWD) {
		// Stores the decrypted value, so callers pass the encrypted form.
		this.password = PasswordHelper.decryptPassword(dbPWD);
	}
}
