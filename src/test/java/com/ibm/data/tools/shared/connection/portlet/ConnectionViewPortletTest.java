/*
 * Starts a DispatcherPortlet named ConnectionView over src/main/webapp, so its Spring context
 * comes from the portlet's own configuration, and renders through it with mock render requests
 * that differ only in user agent. A full render sets the request attribute BROWSERVERSION and
 * includes the view renderer path, leaving the JSP view in a request attribute. Calling the
 * controller bean directly shows which agents also get the hint page included. The last test calls
 * BrowserVersionBeforeAdvice with no arguments at all.
 */
package com.ibm.data.tools.shared.connection.portlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.data.tools.shared.util.BrowserVersionBeforeAdvice;

import javax.portlet.PortletException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.portlet.MockPortletConfig;
import org.springframework.mock.web.portlet.MockPortletContext;
import org.springframework.mock.web.portlet.MockRenderRequest;
import org.springframework.mock.web.portlet.MockRenderResponse;
import org.springframework.web.portlet.DispatcherPortlet;
import org.springframework.web.portlet.ModelAndView;
import org.springframework.web.portlet.mvc.Controller;
import org.springframework.web.servlet.ViewRendererServlet;
import org.springframework.web.servlet.view.JstlView;

/** The connection portlet as portlet.xml declares it, with its own Spring context. */
public class ConnectionViewPortletTest {

	private static MockPortletContext portletContext;
	private static DispatcherPortlet portlet;

	@BeforeClass
	public static void start() throws Exception {
		portletContext = new MockPortletContext("src/main/webapp", new FileSystemResourceLoader());
		portlet = new DispatcherPortlet();
		portlet.init(new MockPortletConfig(portletContext, "ConnectionView"));
	}

	private MockRenderRequest request(String userAgent) {
		MockRenderRequest request = new MockRenderRequest(portletContext);
		// The agent is set as the request property "user-agent", where the browser check reads it.
		request.setProperty("user-agent", userAgent);
		return request;
	}

	@Test
	public void rendersTheConnectionPageForACurrentBrowser() throws Exception {
		MockRenderRequest request = request("Mozilla/5.0 (X11; Linux x86_64; rv:128.0) Gecko/20100101 Firefox/128.0");
		MockRenderResponse response = new MockRenderResponse();
		portlet.render(request, response);
		assertEquals("NN", request.getAttribute("BROWSERVERSION"));
		// Portlet views are rendered by including the ViewRendererServlet path, so the JSP shows
		// up only as the View stored under VIEW_ATTRIBUTE.
		assertEquals("/WEB-INF/servlet/view", response.getIncludedUrl());
		assertEquals("/WEB-INF/jsp/connection.jsp", ((JstlView) request.getAttribute(ViewRendererServlet.VIEW_ATTRIBUTE)).getUrl());

		// A request with no user agent at all is also marked "NN".
		MockRenderRequest withoutUserAgent = new MockRenderRequest(portletContext);
		portlet.render(withoutUserAgent, new MockRenderResponse());
		assertEquals("NN", withoutUserAgent.getAttribute("BROWSERVERSION"));
	}

	@Test
	public void marksOldBrowsersAndHintsIeUsers() throws Exception {
		// Bypasses the DispatcherPortlet to see the controller's own response. The agent ending in
		// Firefox/2.0 is marked FF2 with no include. The MSIE 5.5 and MSIE 4.01 agents are marked
		// IE5 and IE4 and get /util/HintUser.ax included, while the view stays "connection".
		Controller controller = portlet.getPortletApplicationContext().getBean("connectionViewController", Controller.class);
		MockRenderRequest firefox2 = request("Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.1) Gecko/20061010 Firefox/2.0");
		MockRenderResponse response = new MockRenderResponse();
		controller.handleRenderRequest(firefox2, response);
		assertEquals("FF2", firefox2.getAttribute("BROWSERVERSION"));
		assertNull(response.getIncludedUrl());

		MockRenderRequest ie5 = request("Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)");
		ModelAndView page = controller.handleRenderRequest(ie5, response);
		assertEquals("IE5", ie5.getAttribute("BROWSERVERSION"));
		assertEquals("/util/HintUser.ax", response.getIncludedUrl());
		assertEquals("connection", page.getViewName());

		MockRenderRequest ie4 = request("Mozilla/4.0 (compatible; MSIE 4.01; Windows 98)");
		// A fresh response, because the one before already holds the include from the IE5 request.
		response = new MockRenderResponse();
		controller.handleRenderRequest(ie4, response);
		assertEquals("IE4", ie4.getAttribute("BROWSERVERSION"));
		assertEquals("/util/HintUser.ax", response.getIncludedUrl());
	}

	@Test
	public void adviceRefusesMissingRenderArguments() throws Throwable {
		try {
			// An empty argument array holds no RenderRequest or RenderResponse, so the advice
			// throws PortletException before it looks at any agent.
			new BrowserVersionBeforeAdvice().before(Controller.class.getMethods()[0], new Object[0], null);
			fail();
		} catch (PortletException e) {
			assertEquals("Can not get RenderRequest and RenderResponse.", e.getMessage());
		}
	}
}
