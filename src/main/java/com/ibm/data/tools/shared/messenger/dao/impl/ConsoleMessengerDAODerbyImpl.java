/*
 * Stores and reads console messages in the "SHARED.MESSAGE" table through a Spring JdbcTemplate,
 * which must be injected before any method runs. Inserts bind all eight columns. Both read methods
 * select the same six columns, newest first, and map each row to a ConsoleMessage.
 * purgeOldMessages deletes rows older than a cutoff given in hours. Timestamps are epoch
 * milliseconds held as BIGINT.
 */
package com.ibm.data.tools.shared.messenger.dao.impl;

import com.ibm.data.tools.shared.messenger.ConsoleMessage;
import com.ibm.data.tools.shared.messenger.dao.ConsoleMessengerDAO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

public class ConsoleMessengerDAODerbyImpl implements ConsoleMessengerDAO {

	private JdbcTemplate jdbcTemplate;

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	private static Log log = LogFactory.getLog(ConsoleMessengerDAODerbyImpl.class);

	public int purgeOldMessages(int thresholdInHours) {

		// The table name is a quoted identifier, so its dot is part of the name, not a schema
		// separator.
		String SQL = "delete from \"SHARED.MESSAGE\" where MESSAGE_timestamp<=?";
		// The 60L makes the product long before it can overflow int. For example, 24 hours gives
		// 86,400,000 ms, whereas int arithmetic would wrap for anything above 596 hours. Rows
		// stamped at or before the cutoff are deleted, and the update count is returned.
		long time = System.currentTimeMillis() - thresholdInHours * 60L * 60 * 1000;
		return jdbcTemplate.update(SQL, new Object[] { time }, new int[] { Types.BIGINT });
	}

	@SuppressWarnings("unchecked")
	public List<ConsoleMessage> getAllMessages(String portalUser, int maxRowCount) {

		// Descending order makes the row limit keep the newest maxRowCount messages.
		String SQL = "select MESSAGE_type,MESSAGE_system_id,MESSAGE_description,MESSAGE_recommendation,MESSAGE_portlet_name,MESSAGE_timestamp"
				+ "\tfrom \"SHARED.MESSAGE\" where MESSAGE_portal_user=? order by MESSAGE_timestamp desc";

		// a template of this query's own: the row limit reaches no other query on the shared one
		JdbcTemplate jdbcTemplate = new JdbcTemplate(this.jdbcTemplate.getDataSource());
		// Under JDBC a limit of 0 means no limit, so 0 returns every message of the user.
		jdbcTemplate.setMaxRows(maxRowCount);
		List messages = jdbcTemplate.query(SQL, new Object[] { portalUser }, new int[] { Types.CHAR },
				new RowMapper() {

					public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
						ConsoleMessage message = new ConsoleMessage();

						message.setType(rs.getInt("MESSAGE_type"));
						message.setSystemId(rs.getString("MESSAGE_system_id"));
						message.setDescription(rs.getString("MESSAGE_description"));
						message.setRecommendation(rs.getString("MESSAGE_recommendation"));
						message.setPortletName(rs.getString("MESSAGE_portlet_name"));
						// getInt and getLong return 0 for SQL NULL, so a missing type or timestamp
						// maps to 0.
						message.setTimestamp(rs.getLong("MESSAGE_timestamp"));

						return message;
					}

				});
		return messages;

	}

	@SuppressWarnings("unchecked")
	public List<ConsoleMessage> getRecentMessages(String portalUser, String portletName) {

		String SQL = "select MESSAGE_type,MESSAGE_system_id,MESSAGE_description,MESSAGE_recommendation,MESSAGE_portlet_name,MESSAGE_timestamp from \"SHARED.MESSAGE\" where MESSAGE_portal_user=?";
		// With a null portletName the filter is left out, and messages from every portlet are
		// returned.
		if (portletName != null)
			SQL += " and MESSAGE_portlet_name=?";

		SQL += " order by MESSAGE_timestamp desc";

		// only bind the portlet name when its placeholder is in the query
		Object[] args = portletName != null ? new Object[] { portalUser, portletName } : new Object[] { portalUser };
		int[] argTypes = portletName != null ? new int[] { Types.CHAR, Types.VARCHAR } : new int[] { Types.CHAR };

		// Uses the same six-column mapping as getAllMessages, but with no row limit.
		List messages = jdbcTemplate.query(SQL, args, argTypes, new RowMapper() {

			public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
				ConsoleMessage message = new ConsoleMessage();

				message.setType(rs.getInt("MESSAGE_type"));
				message.setSystemId(rs.getString("MESSAGE_system_id"));
				message.setDescription(rs.getString("MESSAGE_description"));
				message.setRecommendation(rs.getString("MESSAGE_recommendation"));
				message.setPortletName(rs.getString("MESSAGE_portlet_name"));
				message.setTimestamp(rs.getLong("MESSAGE_timestamp"));

				return message;
			}

		});

		return messages;

	}

	public void insertMessage(final ConsoleMessage msg) {

		// The argument values and their SQL types must stay in the order of the column list; the
		// timestamp is bound as BIGINT.
		jdbcTemplate.update(
				"insert into "
						+ "\"SHARED.MESSAGE\"(MESSAGE_id,MESSAGE_type,MESSAGE_system_id,MESSAGE_description,MESSAGE_recommendation,MESSAGE_portlet_name,MESSAGE_timestamp,MESSAGE_portal_user) values(?,?,?,?,?,?,?,?)",
				new Object[] { msg.getMessageUUID(), msg.getType(), msg.getSystemId(), msg.getDescription(),
						msg.getRecommendation(), msg.getPortletName(), msg.getTimestamp(), msg.getPortalUser() },
				new int[] { Types.CHAR, Types.INTEGER, Types.CHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR,
						Types.BIGINT, Types.CHAR });

	}

}
