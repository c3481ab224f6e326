/*
 * Runs the news and problem-report clients against DataToolsWebServiceServlet by setting the JVM's
 * HTTP proxy properties to a local HttpServer. That server turns each proxied request into a
 * MockHttpServletRequest, runs the servlet on it and copies the status and body back. A shared
 * counter records every request, so a test can tell a cached answer from a new fetch, and a
 * one-shot flag makes the next request fail with 503. The logging test swaps the LoggingHelper
 * singleton by reflection to turn report posting on, then puts the original back. The servlet's
 * static REPORTS list is emptied before each test.
 */
package com.ibm.data.tools.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.data.tools.shared.connection.ConnectionException;
import com.ibm.data.tools.shared.connection.service.ConnectionService;
import com.ibm.data.tools.shared.connection.service.impl.ConnectionServiceImpl;
import com.ibm.data.tools.shared.logging.ExceptionInterceptor;
import com.ibm.data.tools.shared.logging.LoggingHelper;
import com.ibm.data.tools.shared.news.NewsHelper;
import com.ibm.data.tools.shared.news.service.NewsService;
import com.ibm.data.tools.shared.news.service.impl.NewsServiceImpl;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.util.FileCopyUtils;

import standin.web.DataToolsWebServiceServlet;

/**
 * News and problem reports reach the DataToolsWebService stand-in through the JVM's HTTP proxy, as in
 * the run; here the proxy is a local HTTP server that hands the requests on to the stand-in's servlet.
 */
public class DataToolsWebServiceTest {

	/**
	 * Shared by all tests of the class; started in startWebService and stopped in stopWebService.
	 */
	private static HttpServer proxy;
	/**
	 * Counts every request that reaches the handler, including those answered with 503, so an
	 * unchanged count after a call means the answer came from a cache.
	 */
	private static final AtomicInteger requests = new AtomicInteger();
	/**
	 * One-shot failure switch: the handler reads it with getAndSet(false), so only the next
	 * request fails and the ones after it go through.
	 */
	private static final AtomicBoolean unavailable = new AtomicBoolean();

	@BeforeClass
	public static void startWebService() throws Exception {
		final DataToolsWebServiceServlet servlet = new DataToolsWebServiceServlet();
		servlet.init(new MockServletConfig());
		proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		proxy.createContext("/DataToolsWebService/rest/", exchange -> {
			requests.incrementAndGet();
			if (unavailable.getAndSet(false)) { // a passing failure of the web service
				FileCopyUtils.copyToByteArray(exchange.getRequestBody());
				// A length of -1 tells HttpServer that the response has no body.
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			// The context matches any path under /DataToolsWebService/rest/; the full path goes to
			// the mock request, and the part after /rest becomes the path info, so
			// /DataToolsWebService/rest/x/y gives /x/y.
			String path = exchange.getRequestURI().getPath();
			MockHttpServletRequest request = new MockHttpServletRequest(exchange.getRequestMethod(), path);
			request.setPathInfo(path.substring("/DataToolsWebService/rest".length()));
			// The body is read as URL-encoded form data: it is split into pairs on "&", and each
			// pair on its first "=" only, so a value may contain "=". A pair without "=" becomes a
			// parameter with an empty value, and an empty body yields one pair "" and so a
			// parameter with an empty name.
			for (String pair : FileCopyUtils.copyToString(new java.io.InputStreamReader(exchange.getRequestBody(), "UTF-8")).split("&")) {
				String[] field = pair.split("=", 2);
				request.addParameter(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field.length > 1 ? field[1] : "", "UTF-8"));
			}
			MockHttpServletResponse response = new MockHttpServletResponse();
			try {
				// Servlet failures are wrapped in IOException, the only checked exception an
				// HttpHandler may throw.
				servlet.service(request, response);
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
			byte[] body = response.getContentAsByteArray();
			// An empty body must be announced as -1, because HttpServer reads a length of 0 as a
			// chunked body of unknown size.
			exchange.sendResponseHeaders(response.getStatus(), body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		// These are JVM-wide system properties, so plain HTTP connections that use the default
		// proxy settings are sent to the local server until stopWebService clears them.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
	}

	@AfterClass
	public static void stopWebService() {
		// The properties are cleared before the server stops, so nothing later in the same JVM is
		// routed to a closed port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		proxy.stop(0);
	}

	@Before
	public void clearReports() {
		// REPORTS is static and lives on between tests; clearing it lets each test count only the
		// reports it caused.
		DataToolsWebServiceServlet.REPORTS.clear();
	}

	@Test
	public void newsComesForTheUsersLocaleAndIsKeptPerLocale() {
		NewsServiceImpl news = new NewsServiceImpl();
		news.setNewsHelper(new NewsHelper());
		DataToolsEnvironment.setLocale(new Locale("de", "CH"));
		String swiss = news.getNews();
		assertEquals("<div id=\"news\"><ul><li>Data Studio Administration Console 1.1.1 Fixpack 1 ist erh&auml;ltlich.</li></ul></div>", swiss);
		int asked = requests.get();
		assertEquals(swiss, news.getNews());
		assertEquals(asked, requests.get());

		DataToolsEnvironment.setLocale(new Locale("de", "AT"));
		assertTrue(news.getNews().contains("ist verf&uuml;gbar"));
		DataToolsEnvironment.setLocale(Locale.FRANCE);
		String defaultNews = news.getNews();
		assertTrue(defaultNews.contains("<li>Health monitoring now reports on DB2 9.7 fix pack 4.</li>"));
		assertFalse(defaultNews.contains("1.2 is available"));
		assertEquals(asked + 2, requests.get());

		// Only the next request fails, because the handler resets the flag as it reads it.
		unavailable.set(true);
		DataToolsEnvironment.setLocale(Locale.ITALY);
		assertNull(news.getNews());
		assertEquals(defaultNews, news.getNews()); // fetched again, not kept empty for a day
	}

	@Test
	public void unexpectedExceptionsArePostedWhenSendingIsOn() throws Exception {
		LoggingHelper.getInstance().postLog(new IllegalStateException("not sent"));
		assertTrue(DataToolsWebServiceServlet.REPORTS.isEmpty());

		Constructor<LoggingHelper> constructor = LoggingHelper.class.getDeclaredConstructor(String.class);
		constructor.setAccessible(true);
		Field singleton = LoggingHelper.class.getDeclaredField("loggingHelper");
		singleton.setAccessible(true);
		// The configured singleton is saved so that the finally block can restore it; otherwise
		// the replaced helper would stay in the static field for later tests.
		Object configured = singleton.get(null);
		singleton.set(null, constructor.newInstance("sendlog.properties")); // shared.logging.sendlog=true
		try {
			ProxyFactory withoutHelper = new ProxyFactory(new NewsServiceImpl());
			withoutHelper.addAdvice(new ExceptionInterceptor());
			try {
				((NewsService) withoutHelper.getProxy()).getNews();
				fail();
			} catch (NullPointerException e) {
				assertEquals(1, DataToolsWebServiceServlet.REPORTS.size());
				assertTrue(DataToolsWebServiceServlet.REPORTS.get(0).startsWith("product 1 1.1.1.0 build 114: java.lang.NullPointerException"));
			}

			ProxyFactory connections = new ProxyFactory(ConnectionServiceImpl.getInstance());
			connections.addAdvice(new ExceptionInterceptor());
			try {
				((ConnectionService) connections.getProxy()).getConnection("");
				fail();
			} catch (ConnectionException e) {
				assertEquals(1, DataToolsWebServiceServlet.REPORTS.size());
			}
		} finally {
			singleton.set(null, configured);
		}
	}
}
