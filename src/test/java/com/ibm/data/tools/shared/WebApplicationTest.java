/*
 * Boots the web application from src/main/webapp in mock servlet objects. ContextLoaderListener
 * builds the root context from applicationContext.xml, the DispatcherServlet named
 * datatoolsconsole builds its own context under it, and a MockFilterChain runs AuthFilter ahead of
 * JSONRPCServlet. All three are static and built once for the class. Tests fetch root beans
 * through bean() and send requests either through callJsonRpc, which puts a portal user in the
 * session, or through dispatch. Messages live in the shared consoleMessenger bean, so
 * purgeMessages empties it before every test, and addMessage sleeps so that messages get distinct
 * timestamps and sort predictably.
 */
package com.ibm.data.tools.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.data.tools.shared.messenger.ConsoleMessage;
import com.ibm.data.tools.shared.messenger.ConsoleMessenger;
import com.ibm.data.tools.shared.security.AuthFilter;
import com.ibm.data.tools.shared.util.DataToolsHandlerExceptionResolver;
import com.metaparadigm.jsonrpc.JSONRPCServlet;

import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletResponseWrapper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.JstlView;

/**
 * The application as web.xml starts it: its Spring contexts, the JSON-RPC servlet behind AuthFilter and
 * the DispatcherServlet with its controllers and views.
 */
public class WebApplicationTest {

	/**
	 * The listener stores the root WebApplicationContext here, and both the dispatcher and bean()
	 * look it up from this object.
	 */
	private static MockServletContext servletContext;
	private static DispatcherServlet dispatcher;
	private static MockFilterChain jsonRpc;

	@BeforeClass
	public static void start() throws Exception {
		servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
		servletContext.setContextPath("/datatoolsconsole");
		servletContext.addInitParameter("contextConfigLocation", "/WEB-INF/applicationContext.xml");
		// The root context has to exist before the DispatcherServlet starts, because the servlet
		// takes the context stored in the servlet context as the parent of its own.
		new ContextLoaderListener().contextInitialized(new ServletContextEvent(servletContext));
		dispatcher = new DispatcherServlet();
		// With no contextConfigLocation of its own, the servlet name makes the DispatcherServlet
		// load /WEB-INF/datatoolsconsole-servlet.xml by Spring's naming convention.
		dispatcher.init(new MockServletConfig(servletContext, "datatoolsconsole"));

		JSONRPCServlet jsonRpcServlet = new JSONRPCServlet();
		MockServletConfig jsonRpcConfig = new MockServletConfig(servletContext, "JSONRPCServlet");
		jsonRpcConfig.addInitParameter("auto-session-bridge", "0");
		jsonRpcServlet.init(jsonRpcConfig);
		AuthFilter authFilter = new AuthFilter();
		authFilter.init(new MockFilterConfig(servletContext));
		// MockFilterChain runs the given filters in order and the servlet last, so every JSON-RPC
		// call passes AuthFilter first.
		jsonRpc = new MockFilterChain(jsonRpcServlet, authFilter);
	}

	@Before
	public void purgeMessages() {
		// A threshold of zero hours puts the cutoff at the present, so messages left over from
		// earlier tests are removed and each test sees only its own messages in its counts and
		// newest-first order.
		bean("consoleMessenger", ConsoleMessenger.class).purgeOldMessages(0);
	}

	/**
	 * Looks the bean up by name and type in the root context; getRequiredWebApplicationContext
	 * throws if the listener stored no context.
	 */
	private static <T> T bean(String name, Class<T> type) {
		return WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext).getBean(name, type);
	}

	private String callJsonRpc(String json) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "POST", "/datatoolsconsole/JSON-RPC");
		// The added RPC message names no user, so the test expects to find it under this session
		// user, "rpc-user".
		request.getSession().setAttribute("portalUserName", "rpc-user");
		request.setContentType("text/plain");
		request.setContent(json.getBytes("UTF-8"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// MockFilterChain accepts only one doFilter; reset clears the request and response kept
		// from the previous call so the chain can be reused.
		jsonRpc.reset();
		// the mock response takes Content-Length as a string only
		jsonRpc.doFilter(request, new HttpServletResponseWrapper(response) {
			public void setIntHeader(String name, int value) {
				setHeader(name, String.valueOf(value));
			}
		});
		return response.getContentAsString();
	}

	private MockHttpServletRequest request(String path) {
		// The URI carries the context path, and the servlet path is the whole remainder, so the
		// dispatcher maps handlers on paths like /messageLog/handleSaveMessageAsCSV.dt.
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/datatoolsconsole" + path);
		request.setContextPath("/datatoolsconsole");
		request.setServletPath(path);
		return request;
	}

	private MockHttpServletResponse dispatch(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		dispatcher.service(request, response);
		return response;
	}

	private void addMessage(String user, int type, String portlet, String description) throws InterruptedException {
		Thread.sleep(5); // distinct timestamps
		ConsoleMessage message = new ConsoleMessage();
		message.setPortalUser(user);
		message.setType(type);
		// The message ID is built from the type: type 5 gives "ADJC0050E", which the CSV row for
		// "Agent configured" is matched against.
		message.setSystemId("ADJC00" + type + "0E");
		message.setPortletName(portlet);
		message.setDescription(description);
		bean("consoleMessenger", ConsoleMessenger.class).addMessage(message);
	}

	@Test
	public void servicesAreRegisteredOnTheJsonRpcBridge() throws Exception {
		// system.listMethods answers with every registered method as "bean.method"; the four names
		// checked come from four separate beans on the bridge.
		String methods = callJsonRpc("{\"id\":1,\"method\":\"system.listMethods\",\"params\":[]}");
		assertTrue(methods, methods.contains("connectionService.addConnection"));
		assertTrue(methods, methods.contains("consoleMessenger.addMessage"));
		assertTrue(methods, methods.contains("newsService.getNews"));
		assertTrue(methods, methods.contains("loggingHelper.handleClientLog"));

		// The JSON object names its Java class in javaClass so the bridge can build a
		// ConsoleMessage; the reply carries "result":null because addMessage returns nothing.
		String added = callJsonRpc("{\"id\":2,\"method\":\"consoleMessenger.addMessage\",\"params\":[{\"javaClass\":"
				+ "\"com.ibm.data.tools.shared.messenger.ConsoleMessage\",\"type\":3,\"description\":\"by JSON-RPC\"}]}");
		assertTrue(added, added.contains("\"result\":null"));
		List<ConsoleMessage> messages = bean("consoleMessenger", ConsoleMessenger.class).getAllMessages("rpc-user");
		assertEquals("by JSON-RPC", messages.get(0).getDescription());
	}

	@Test
	public void exportsMessagesAsCsv() throws Exception {
		addMessage("csv-user", 1, "Connections", "Connection \"hm\" failed");
		addMessage("csv-user", 3, "Health", "Monitoring started");
		addMessage("csv-user", 5, "Health", "Agent configured");
		Thread.sleep(5);
		ConsoleMessage withoutIds = new ConsoleMessage(); // no portlet and no message ID
		withoutIds.setPortalUser("csv-user");
		withoutIds.setType(2);
		withoutIds.setDescription("Connection added");
		bean("consoleMessenger", ConsoleMessenger.class).addMessage(withoutIds);
		MockHttpServletRequest request = request("/messageLog/handleSaveMessageAsCSV.dt");
		request.addParameter("portalUser", "csv-user");
		MockHttpServletResponse response = dispatch(request);

		assertTrue(response.getHeader("Content-Disposition").toString().matches("attachment; filename=\"dsac_message_history_\\d{12}\\.csv\""));
		String[] lines = response.getContentAsString().split("\n");
		// A header plus four rows; split drops a trailing empty string, so a final newline would
		// not change the count.
		assertEquals(5, lines.length);
		assertEquals("\"Type\",\"Portlet\",\"Description\",\"Message ID\",\"Timestamp\"", lines[0]);
		assertTrue(lines[1], lines[1].startsWith("\"success\",\"\",\"Connection added\",\"\","));
		assertTrue(lines[2], lines[2].matches("\"success\",\"Health\",\"Agent configured\",\"ADJC0050E\",\"[-0-9]{10} [:0-9]{8}\""));
		assertTrue(lines[3], lines[3].startsWith("\"information\",\"Health\",\"Monitoring started\","));
		assertTrue(lines[4], lines[4].startsWith("\"error\",\"Connections\",\"Connection \"\"hm\"\" failed\","));
	}

	@Test
	public void printsMessageHistory() throws Exception {
		addMessage("print-user", 1, "Connections", "Connection failed");
		MockHttpServletRequest request = request("/messageLog/handlePrintMessageHistory.dt");
		request.addParameter("portalUser", "print-user");
		MockHttpServletResponse response = dispatch(request);

		// The mock does not render JSPs: getForwardedUrl shows which JSP the view resolved to, and
		// the model reaches that JSP as request attributes such as msgList.
		assertEquals("/WEB-INF/jsp/messageHistory4Printing.jsp", response.getForwardedUrl());
		List<?> messages = (List<?>) request.getAttribute("msgList");
		assertEquals(1, messages.size());
		ConsoleMessage message = (ConsoleMessage) messages.get(0);
		// getDate must be built from the same millisecond value as getTimestamp.
		assertEquals(message.getTimestamp(), message.getDate().getTime());
	}

	/**
	 * Sends a help request with one preferred locale and returns the path it was forwarded to,
	 * checking on the way that the answer is HTML in UTF-8.
	 */
	private String resourceFor(Locale locale) throws Exception {
		MockHttpServletRequest request = request("/adminConsoleHelp/adminConsoleHelp.dt");
		request.addPreferredLocale(locale);
		MockHttpServletResponse response = dispatch(request);
		assertEquals("text/html; charset=UTF-8", response.getContentType());
		return response.getForwardedUrl();
	}

	@Test
	public void choosesLocaleSpecificResources() throws Exception {
		// pt-BR has a folder of its own, de-CH falls back to the language folder de, and fr-FR,
		// which has neither, gets the resource with no locale folder.
		assertEquals("/adminConsoleHelp/pt-br/adminConsoleHelp", resourceFor(new Locale("pt", "BR")));
		assertEquals("/adminConsoleHelp/de/adminConsoleHelp", resourceFor(new Locale("de", "CH")));
		assertEquals("/adminConsoleHelp/adminConsoleHelp", resourceFor(Locale.FRANCE));
	}

	@Test
	public void showsTheHintPageForOldBrowsers() throws Exception {
		assertEquals("/WEB-INF/jsp/hintUser.jsp", dispatch(request("/util/HintUser.ax")).getForwardedUrl());
	}

	@Test
	public void answersAjaxErrorsWith599() throws Exception {
		// The resolver is called directly. A path ending in .ax is answered with status 599, the
		// error JSP and the exception as JSON under the model key "jsonExcpetion". For a .dt path
		// it returns null, so the exception is left to other handling and the status stays 200.
		WebApplicationContext context = dispatcher.getWebApplicationContext();
		DataToolsHandlerExceptionResolver resolver = context.getBean(DataToolsHandlerExceptionResolver.class);
		Object handler = context.getBean("messageLogController");

		MockHttpServletRequest ajax = new MockHttpServletRequest("GET", "/datatoolsconsole/messageLog/handleSaveMessageAsCSV.ax");
		MockHttpServletResponse response = new MockHttpServletResponse();
		ModelAndView view = resolver.resolveException(ajax, response, handler, new IllegalStateException("no messages"));
		assertNotNull(view);
		assertEquals(599, response.getStatus());
		assertEquals("/WEB-INF/jsp/error.jsp", ((JstlView) view.getView()).getUrl());
		String json = (String) view.getModel().get("jsonExcpetion");
		assertTrue(json, json.contains("\"javaClass\":\"java.lang.IllegalStateException\""));
		assertTrue(json, json.contains("no messages"));

		MockHttpServletRequest ordinary = new MockHttpServletRequest("GET", "/datatoolsconsole/messageLog/handleSaveMessageAsCSV.dt");
		response = new MockHttpServletResponse();
		assertNull(resolver.resolveException(ordinary, response, handler, new IllegalStateException("no messages")));
		assertEquals(200, response.getStatus());
	}
}
