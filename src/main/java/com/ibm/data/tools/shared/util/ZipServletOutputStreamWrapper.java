package com.ibm.data.tools.shared.util;

import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;

class ZipServletOutputStreamWrapper extends ServletOutputStream
{
	private ServletOutputStream servletOutputStream;

	private GZIPOutputStream zipOutputStream;

	public ZipServletOutputStreamWrapper(ServletOutputStream servletOutputStream)
		throws IOException
	{
		this.servletOutputStream = servletOutputStream;
		zipOutputStream = new GZIPOutputStream(servletOutputStream);
	}

	public void write(int b) throws IOException
	{
		zipOutputStream.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		zipOutputStream.write(b, off, len);
	}

	public void close() throws IOException
	{
		super.close();
		zipOutputStream.close();
		servletOutputStream.close();
	}
}
