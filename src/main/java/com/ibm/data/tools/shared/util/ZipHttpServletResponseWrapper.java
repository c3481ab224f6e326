/*
 * Wraps an HTTP response so its body is compressed on the way out. The constructor sets
 * Content-Encoding to the given coding, and getOutputStream and getWriter both write into one
 * lazily built compressing stream over the wrapped response's stream. The two accessors exclude
 * each other, flushBuffer pushes pending data through, and release must run after the body is
 * written so the compressed stream is finished.
 */
package com.ibm.data.tools.shared.util;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

class ZipHttpServletResponseWrapper extends HttpServletResponseWrapper
{
	private static final String CONTENT_ENCODING = "Content-Encoding";

	private ZipServletOutputStreamWrapper zipOutputStream;

	private PrintWriter printWriter;

	private boolean isGetOutputStream = false;

	private final String zipType;

	public ZipHttpServletResponseWrapper(HttpServletResponse response, String zipType)
	{
		super(response);
		this.zipType = zipType;
		
		// The header goes straight onto the wrapped response at construction, before any body byte
		// could commit the response.
		response.setHeader(CONTENT_ENCODING, zipType);
	}

	public ServletOutputStream getOutputStream() throws IOException
	{
		// Checking the writer rather than the flag makes this throw once getWriter has run, since
		// getWriter also creates zipOutputStream but never sets isGetOutputStream.
		if (printWriter != null)
		{
			throw new IllegalStateException("getWriter() has already been called.");
		}

		if (zipOutputStream != null)
		{
			return zipOutputStream;
		}

		zipOutputStream = getZipOutputStream();
		isGetOutputStream = true;
		return zipOutputStream;
	}

	public PrintWriter getWriter() throws IOException
	{
		if (isGetOutputStream)
		{
			throw new IllegalStateException("getOutputStream() has already been called.");
		}

		if (printWriter != null)
		{
			return printWriter;
		}

		// Characters are encoded with the response's character encoding and then fed into the same
		// compressing stream.
		printWriter = new PrintWriter(new OutputStreamWriter(getZipOutputStream(), getCharacterEncoding()));
		return printWriter;
	}

	public void setContentLength(int len)
	{
		// Do nothing, since we are compressing stream content, and cant be sure in
		// advance what the content length will be.
	}

	public void flushBuffer() throws IOException
	{
		// The writer flushes first so its buffered characters reach the compressor before the
		// compressor flushes.
		if (printWriter != null)
		{
			printWriter.flush();
		}
		if (zipOutputStream != null)
		{
			zipOutputStream.flush();
		}
	}

	public void release() throws IOException
	{
		if (printWriter != null)
		{
			printWriter.close();
		}
		if (zipOutputStream != null)
		{
			zipOutputStream.close();
		}
	}

	public ZipServletOutputStreamWrapper getZipOutputStream() throws IOException
	{
		if (zipOutputStream == null)
		{
			// Built once and reused, so the writer path and the stream path share a single
			// compressor.
			zipOutputStream = new ZipServletOutputStreamWrapper(getResponse().getOutputStream(), zipType);
		}
		return zipOutputStream;
	}
}
