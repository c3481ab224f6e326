/*
 * Declares a single call that returns news content as a string.
 */
package com.ibm.data.tools.shared.news.service;

public interface NewsService
{
	public String getNews();
}
