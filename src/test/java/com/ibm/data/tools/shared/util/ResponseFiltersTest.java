/*
 * Runs ZipFilter and HttpCacheFilter in a mock chain in front of small servlets. The tests check
 * the encoded bytes, charsets, flushing and headers that the filters add. ZipFilter compresses
 * only when the request accepts the configured encoding, using the response's charset and gzip
 * unless configured otherwise. HttpCacheFilter adds Expires and Cache-Control headers and leaves
 * the body unchanged.
 */
package com.ibm.data.tools.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.data.tools.shared.cache.HttpCacheFilter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.util.FileCopyUtils;

public class ResponseFiltersTest {

	/**
	 * Writes a fixed ASCII body through the writer and sets no content type, so any charset
	 * decodes it the same way.
	 */
	private static final HttpServlet PAGE = new HttpServlet() {
		private static final long serialVersionUID = 1L;

		public void service(ServletRequest request, ServletResponse response) throws IOException {
			response.getWriter().write("<p>messages</p>");
		}
	};

	private MockHttpServletResponse zip(String acceptEncoding) throws Exception {
		return zip(acceptEncoding, PAGE, new MockFilterConfig());
	}

	/**
	 * A new filter for each call keeps config from leaking between cases; a null encoding sends no
	 * Accept-Encoding header at all.
	 */
	private MockHttpServletResponse zip(String acceptEncoding, HttpServlet page, MockFilterConfig config) throws Exception {
		ZipFilter filter = new ZipFilter();
		filter.init(config);
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/datatoolsconsole/messageLog/x.dt");
		if (acceptEncoding != null) {
			request.addHeader("Accept-Encoding", acceptEncoding);
		}
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain calls the filter first and then the servlet, so the servlet writes into the
		// filter's wrapped response.
		new MockFilterChain(page, filter).doFilter(request, response);
		return response;
	}

	@Test
	public void zipsOnlyWhenGzipIsAccepted() throws Exception {
		MockHttpServletResponse zipped = zip("gzip, deflate");
		assertEquals("gzip", zipped.getHeader("Content-Encoding"));
		Reader unzipped = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(zipped.getContentAsByteArray())), "UTF-8");
		assertEquals("<p>messages</p>", FileCopyUtils.copyToString(unzipped));

		// "identity" does not name gzip, so no Content-Encoding header is added and the body stays
		// plain.
		MockHttpServletResponse plain = zip("identity");
		assertNull(plain.getHeader("Content-Encoding"));
		assertEquals("<p>messages</p>", plain.getContentAsString());
		assertEquals("<p>messages</p>", zip(null).getContentAsString());
	}

	@Test
	public void zipsInTheResponseCharsetAndTheConfiguredTypeAndFlushes() throws Exception {
		HttpServlet latin1 = new HttpServlet() {
			private static final long serialVersionUID = 1L;

			public void service(ServletRequest request, ServletResponse response) throws IOException {
				// "ü" is a single byte in ISO-8859-1 but two bytes in UTF-8, so decoding the
				// unzipped bytes as ISO-8859-1 only matches if the filter encoded in the response
				// charset.
				response.setContentType("text/html; charset=ISO-8859-1");
				response.getWriter().write("<p>Pr\u00fcfung</p>");
				// Flushing through the filter's wrapper must still commit the underlying response.
				response.flushBuffer();
				assertTrue(response.isCommitted()); // what is written so far has gone out
			}
		};
		MockHttpServletResponse zipped = zip("gzip", latin1, new MockFilterConfig());
		Reader unzipped = new InputStreamReader(new GZIPInputStream(new ByteArrayInputStream(zipped.getContentAsByteArray())), "ISO-8859-1");
		assertEquals("<p>Pr\u00fcfung</p>", FileCopyUtils.copyToString(unzipped));

		MockFilterConfig deflate = new MockFilterConfig();
		// The zipType init parameter switches the filter from gzip to deflate, and the request
		// must then accept deflate.
		deflate.addInitParameter("zipType", "deflate");
		MockHttpServletResponse deflated = zip("deflate", PAGE, deflate);
		assertEquals("deflate", deflated.getHeader("Content-Encoding"));
		// InflaterInputStream reads a zlib-wrapped deflate stream, so the filter's output has to
		// be in that form.
		Reader inflated = new InputStreamReader(new InflaterInputStream(new ByteArrayInputStream(deflated.getContentAsByteArray())), "ISO-8859-1");
		assertEquals("<p>messages</p>", FileCopyUtils.copyToString(inflated));
	}

	@Test
	public void setsCacheHeaders() throws Exception {
		HttpCacheFilter filter = new HttpCacheFilter();
		MockFilterConfig config = new MockFilterConfig();
		config.addInitParameter("expires", "7");
		config.addInitParameter("Cache-Control", "max-age=604800");
		filter.init(config);
		MockHttpServletResponse response = new MockHttpServletResponse();
		long before = System.currentTimeMillis();
		new MockFilterChain(PAGE, filter).doFilter(new MockHttpServletRequest(), response);

		// The mock stores a date header as a Long of epoch milliseconds, so the cast reads the raw
		// time.
		long expires = (Long) response.getHeaderValue("Expires");
		// Seven days is 604,800,000 ms; allowing an hour either side of the test's start and end
		// keeps the check stable against rounding and slow runs.
		assertTrue(expires >= before + 7 * 24 * 3600 * 1000L - 3600 * 1000L);
		assertTrue(expires <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000L + 3600 * 1000L);
		assertEquals("max-age=604800", response.getHeader("Cache-Control"));
		// The cache filter adds headers only; the servlet's body passes through untouched.
		assertEquals("<p>messages</p>", response.getContentAsString());
	}
}
