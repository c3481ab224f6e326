/*
 * Serves a user's console messages in two ways. handlePrintMessageHistory fills each message's
 * date from its millisecond timestamp and passes the list to the "messageHistory4Printing" view.
 * handleSaveMessageAsCSV streams the same list as a quoted CSV download and renders no view. Both
 * read the "portalUser" request parameter and fetch through messageService, which must be injected
 * before either runs.
 */
package com.ibm.data.tools.shared.messenger.controller;

import com.ibm.data.tools.shared.ResourceBundleReader;
import com.ibm.data.tools.shared.messenger.ConsoleMessage;
import com.ibm.data.tools.shared.messenger.ConsoleMessenger;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.multiaction.MultiActionController;

/**
 * The Controller to respond some requests about messages from clients, such as, print messages or save messages in a
 * CSV file.
 */
public class MessageLogController extends MultiActionController {

	private Log logger = LogFactory.getLog(MessageLogController.class);

	/**
	 * ResourceBundleReader looks up the localized CSV header labels in this bundle.
	 */
	private static final String BUNDLE_NAME = "com.ibm.data.tools.shared.nl.Common";

	private ConsoleMessenger messageService;

	public void setMessageService(ConsoleMessenger messageService) {
		this.messageService = messageService;
	}

	/**
	 * Call to print current message list
	 * 
	 * @param request
	 * @param response
	 * @return forward to "messageHistory4Printing" page with the message list
	 * @throws ServletException
	 * @throws IOException
	 */
	public ModelAndView handlePrintMessageHistory(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String pUser = request.getParameter("portalUser");
		logger.debug("portalUser to add msg" + pUser);
		List msgList = messageService.getAllMessages(pUser);
		Iterator iter = msgList.iterator();
		ConsoleMessage cmsg = null;
		while (iter.hasNext()) {
			cmsg = (ConsoleMessage) iter.next();
			// The view reads a Date, so each fetched message's epoch-millisecond timestamp is
			// converted in place.
			cmsg.setDate(new Date(cmsg.getTimestamp()));

		}
		return new ModelAndView("messageHistory4Printing", "msgList", msgList);
	}

	@SuppressWarnings("unchecked")
	public ModelAndView handleSaveMessageAsCSV(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {

		String portalUser = req.getParameter("portalUser");
		logger.debug("PortalUser Name: " + portalUser);
		List messageList = this.messageService.getAllMessages(portalUser);

		// localized column name
		String[] headerRow = new String[] {
				ResourceBundleReader.getMessage("cn.lb.tb.Type", BUNDLE_NAME),
				ResourceBundleReader.getMessage("cn.lb.tb.Portlet", BUNDLE_NAME),
				ResourceBundleReader.getMessage("cn.lb.tb.Description", BUNDLE_NAME),
				ResourceBundleReader.getMessage("cn.lb.tb.MessageID", BUNDLE_NAME),
				ResourceBundleReader.getMessage("cn.lb.tb.Timestamp", BUNDLE_NAME) };

		// Set MIME type in response header
		resp.setHeader("Content-Type", "application/vnd.ms-excel ");

		// Set Content Disposition
		String filename = "dsac_message_history_"
				+ (new SimpleDateFormat("yyyyMMddkkmm", new Locale("en_us")).format(new Date())) + ".csv";
		// The "kk" pattern writes the hour as 1 to 24, so a file saved at 13:05 ends in 1305.csv,
		// and one saved in the midnight hour shows 24 rather than 00.
		resp.setHeader("Content-Disposition", "attachment; filename=\"" + filename + "\"");
		// Write CSV to output stream
		PrintWriter w = resp.getWriter();

		// Write header row
		StringBuffer headerContent = new StringBuffer();
		// Each label is wrapped in quotes and joined by commas, with no comma after the last;
		// labels skip sanitizeString4CSV.
		for (int i = 0; i < headerRow.length; i++) {
			headerContent.append(CSV_ESCAPE_CHAR).append(headerRow[i]).append(CSV_ESCAPE_CHAR);
			if ((i + 1) != headerRow.length) {
				headerContent.append(",");
			}
		}

		w.write(headerContent.toString() + "\n");

		// Write content row by row
		ConsoleMessage message = null;

		// Writes one line per message in list order. The type becomes a word, text fields are
		// quote-escaped, and the timestamp is formatted as DATE_TIME_FORMAT in the JVM's default
		// time zone.
		for (Iterator iter = messageList.iterator(); iter.hasNext();) {
			message = (ConsoleMessage) iter.next();
			Date comboTime = new Date(message.getTimestamp());

			StringBuilder exportRow = new StringBuilder();
			// The type needs no escaping, since getTypeLiteralByNumber yields only fixed words
			// without quotes.
			exportRow.append(CSV_ESCAPE_CHAR).append(getTypeLiteralByNumber(message.getType()))
					.append(CSV_ESCAPE_CHAR);
			exportRow.append(",");
			// A null field becomes an empty quoted cell rather than the text null.
			exportRow.append(CSV_ESCAPE_CHAR).append(sanitizeString4CSV(message.getPortletName())).append(CSV_ESCAPE_CHAR);
			exportRow.append(",");
			exportRow.append(CSV_ESCAPE_CHAR).append(sanitizeString4CSV(message.getDescription()))
					.append(CSV_ESCAPE_CHAR);
			exportRow.append(",");
			exportRow.append(CSV_ESCAPE_CHAR).append(sanitizeString4CSV(message.getSystemId())).append(CSV_ESCAPE_CHAR);
			exportRow.append(",");
			exportRow.append(CSV_ESCAPE_CHAR)
					.append(new SimpleDateFormat(DATE_TIME_FORMAT).format(comboTime)).append(CSV_ESCAPE_CHAR);
			// ended with a line breaker
			exportRow.append('\n');
			w.write(exportRow.toString());
		}

		// Flushing and closing the writer commits the whole file before the handler returns.
		w.flush();
		w.close();

		// The response has already been written, so returning null tells Spring MVC that no view
		// should be rendered.
		return null;
	}

	/**
	 * Maps the numeric type to a word: 1 is error, 2 and 5 are success, and 3 or any other number,
	 * 4 included, is information.
	 */
	private String getTypeLiteralByNumber(int type) {
		String literaltype = "information";
		switch (type) {
		case 3:
			literaltype = "information";
			break;
		case 1:
			literaltype = "error";

			break;
		case 2:
			literaltype = "success";
			break;
		case 5:
			literaltype = "success";
			break;
		default:
			break;
		}

		return literaltype;

	}

	/**
	 * Doubles every double-quote so the text can sit inside a quoted CSV cell; null becomes an
	 * empty string.
	 */
	private String sanitizeString4CSV(String source) {
		if (source == null) {
			return "";
		}

		StringBuilder builder = new StringBuilder(source);
		int position = builder.indexOf(CSV_ESCAPE_CHAR);
		// Each search restarts at position + 2 to skip the quote just inserted. For a"b the quote
		// is found at 1 and a second one goes in at 2, giving a""b; the next search starts at 3
		// and finds none.
		while (position > -1) {
			//insert CSV_ESCAPE_CHAR again
			builder.insert(position + 1, CSV_ESCAPE_CHAR);
			//update the position to the last index we checked
			position = builder.indexOf(CSV_ESCAPE_CHAR, position + 2);
		}

		return builder.toString();
	}

	/**
	 * Wraps every cell, and when doubled it escapes a quote inside one.
	 */
	private final static String CSV_ESCAPE_CHAR = "\"";

	private final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
