/*
 * Drives AuthFilter with mock requests and no session user, showing its three answers: forwarding
 * ordinary pages to the login view, returning a JSON-RPC error 490, and sending 403 to anything
 * else. When the session holds a user, the filter passes the request on and fills
 * DataToolsEnvironment with the user, locale and client time zone. The time zone is kept in the
 * session for later requests.
 */
package com.ibm.data.tools.shared.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.data.tools.shared.DataToolsEnvironment;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class AuthFilterTest {

	private final AuthFilter filter = new AuthFilter();
	private final MockHttpServletResponse response = new MockHttpServletResponse();
	private final MockFilterChain chain = new MockFilterChain();

	@Before
	public void setUp() throws Exception {
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("login-page", "/datatoolsconsole/signin");
		filter.init(config);
	}

	private MockHttpServletRequest request(String uri) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", uri);
		request.setServerPort(8080);
		return request;
	}

	@Test
	public void ordinaryRequestWithoutUserGoesToLoginView() throws Exception {
		MockHttpServletRequest request = request("/datatoolsconsole/messageLog/handleSaveMessageAsCSV.dt");
		filter.doFilter(request, response, chain);
		assertEquals("/WEB-INF/jsp/login.jsp", response.getForwardedUrl());
		assertEquals("http://localhost:8080/datatoolsconsole/signin", request.getAttribute("login_page_path"));
		// A null request on the chain proves the filter stopped the request and never called the
		// next filter or servlet.
		assertNull(chain.getRequest());
	}

	@Test
	public void jsonRpcRequestWithoutUserGetsError490() throws Exception {
		// Only the JSON-RPC path gets the JSON error body with code 490 and the session-ended
		// text, rather than the login page.
		filter.doFilter(request("/datatoolsconsole/JSON-RPC"), response, chain);
		String answer = response.getContentAsString();
		assertTrue(answer, answer.contains("\"code\":490"));
		assertTrue(answer, answer.contains("Your session has ended"));
		assertNull(chain.getRequest());
	}

	@Test
	public void otherRequestWithoutUserIsForbidden() throws Exception {
		// A path that is neither an ordinary page nor JSON-RPC gets status 403 and a JSON body
		// carrying the same code.
		filter.doFilter(request("/datatoolsconsole/util/HintUser.ax"), response, chain);
		assertEquals(403, response.getStatus());
		assertTrue(response.getContentAsString().contains("\"errorCode\":\"403\""));
		assertNull(chain.getRequest());
	}

	@Test
	public void signedInRequestGetsItsEnvironment() throws Exception {
		MockHttpServletRequest request = request("/datatoolsconsole/JSON-RPC");
		// The presence of this session attribute is what marks the request as signed in.
		request.getSession().setAttribute("portalUserName", "alice");
		request.addPreferredLocale(Locale.GERMANY);
		request.addParameter("TIMEZONEOFFSET", "-330"); // the browser's offset of UTC+05:30, in minutes
		request.addParameter("TIMEZONEDST", "false");
		filter.doFilter(request, response, chain);
		assertNotNull(chain.getRequest());
		assertEquals("alice", DataToolsEnvironment.getUserId());
		assertEquals(Locale.GERMANY, DataToolsEnvironment.getLocale());
		TimeZone timeZone = DataToolsEnvironment.getTimeZone();
		// The browser's offset is west-positive, so the filter flips the sign: -330 minutes
		// becomes +330 × 60,000 = 19,800,000 ms.
		assertEquals(19800000, timeZone.getRawOffset());

		// later requests of the session keep the client time zone
		MockHttpServletRequest next = request("/datatoolsconsole/JSON-RPC");
		next.setSession(request.getSession());
		// The next request carries no offset parameters, and the environment is cleared first, so
		// an equal time zone can only come from the session.
		DataToolsEnvironment.setTimeZone(null);
		filter.doFilter(next, new MockHttpServletResponse(), new MockFilterChain());
		assertEquals(timeZone, DataToolsEnvironment.getTimeZone());
	}
}
