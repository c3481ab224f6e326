/*
 * Stand-in for the DataToolsWebService, the news and problem-report server that NewsHelper and
 * LoggingHelper post to and that cannot be had here. rest/getNews answers the items of news.txt for the
 * posted locale (full locale, then language, then default) and product version; rest/WebService/addLog
 * accepts a problem report only when its MD5_HASH is the Base64 MD5 of its LOG, and a GET of it lists
 * the reports accepted so far.
 */
package standin.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataToolsWebServiceServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The problem reports accepted so far. */
	public static final List<String> REPORTS = Collections.synchronizedList(new ArrayList<String>());

	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("UTF-8");
		response.setContentType("text/html; charset=UTF-8");
		boolean post = request.getMethod().equals("POST");
		String path = request.getPathInfo();
		if (post && "/getNews".equals(path)) {
			response.getWriter().print(news(request.getParameter("locale"),
					request.getParameter("version") + "." + request.getParameter("release")));
		} else if (post && "/WebService/addLog".equals(path)) {
			String log = request.getParameter("LOG");
			if (log == null || !md5(log).equals(request.getParameter("MD5_HASH"))) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "MD5_HASH is not the MD5 of LOG");
				return;
			}
			String report = "product " + request.getParameter("PRODUCT") + " " + request.getParameter("VERSION") + "."
					+ request.getParameter("RELEASE") + "." + request.getParameter("MODIFICATION") + "."
					+ request.getParameter("FIX") + " build " + request.getParameter("BUILD") + ": " + log;
			REPORTS.add(report);
			getServletContext().log("Problem report: " + report);
			response.getWriter().print("OK");
		} else if ("/WebService/addLog".equals(path)) {
			response.setContentType("text/plain; charset=UTF-8");
			for (String report : REPORTS.toArray(new String[0])) {
				response.getWriter().println(report);
			}
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}
	}

	private static String md5(String text) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The news for the locale, else for its language, else the default news, of the product version. */
	private String news(String locale, String version) throws IOException {
		String language = locale == null ? "" : locale.split("_")[0];
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream("/news.txt"), StandardCharsets.UTF_8))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				lines.add(line);
			}
		}
		for (String wanted : new String[] { locale, language, "default" }) {
			StringBuilder items = new StringBuilder();
			for (String line : lines) {
				String[] fields = line.split("\\s*\\|\\s*", 3);
				if (!line.startsWith("#") && fields.length == 3 && fields[0].equals(wanted) && fields[1].equals(version)) {
					items.append("<li>").append(fields[2]).append("</li>");
				}
			}
			if (items.length() > 0) {
				return "<div id=\"news\"><ul>" + items + "</ul></div>";
			}
		}
		return "<div id=\"news\"></div>";
	}
}
