/*
 * Compresses every byte written to it with deflate, or with gzip for any other zipType including
 * null, and passes the result to the wrapped servlet stream. flush sends what is compressed so
 * far, and close finishes the stream.
 */
package com.ibm.data.tools.shared.util;

import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;

class ZipServletOutputStreamWrapper extends ServletOutputStream
{
	private ServletOutputStream servletOutputStream;

	private DeflaterOutputStream zipOutputStream;

	public ZipServletOutputStreamWrapper(ServletOutputStream servletOutputStream, String zipType)
		throws IOException
	{
		this.servletOutputStream = servletOutputStream;
		// the content coding the filter matched, deflate or gzip; flush() sends what is compressed so far
		zipOutputStream = "deflate".equalsIgnoreCase(zipType) ? new DeflaterOutputStream(servletOutputStream, true)
				: new GZIPOutputStream(servletOutputStream, true);
	}

	public void write(int b) throws IOException
	{
		zipOutputStream.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		zipOutputStream.write(b, off, len);
	}

	public void flush() throws IOException
	{
		zipOutputStream.flush();
	}

	public void close() throws IOException
	{
		super.close();
		// Closing the compressor writes its last compressed block, and for gzip the trailer,
		// before the servlet stream is closed.
		zipOutputStream.close();
		servletOutputStream.close();
	}
}
