/*
 * Serves news text per current locale from an in-memory cache filled through an injected
 * NewsHelper. Each locale gets one News entry that fetches on creation and refetches once more
 * than a day has passed. An entry whose last fetch returned null is replaced on the next call.
 */
package com.ibm.data.tools.shared.news.service.impl;

import com.ibm.data.tools.shared.DataToolsEnvironment;
import com.ibm.data.tools.shared.news.NewsHelper;
import com.ibm.data.tools.shared.news.service.NewsService;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewsServiceImpl implements NewsService
{

    private static Log log = LogFactory.getLog(NewsServiceImpl.class);
    
    

	/* NewsServiceImpl_constructor
     */
    public NewsServiceImpl ()
    {
    	
        
    }
	
	/* NewsServiceImpl_setNewsHelper
     */ 
    public void setNewsHelper(NewsHelper nh){
		// Must be set before getNews, since every News fetch goes through this helper.
		this.newsHelper = nh;
	}
	
    
	/* getNews ()
     */ 
	public synchronized String getNews (){
		// The locale's string form, such as en_US, is the cache key.
		String locale = DataToolsEnvironment.getLocale().toString();
		log.debug(locale);
		News news = newsCache.get(locale);
		// An empty string from a rejected response is kept for a day; only null causes an
		// immediate refetch.
		if (news == null || news.news == null){ // none yet, or it could not be fetched: fetch it
			news = new News(locale);
			newsCache.put(locale,news);
		}
		return news.getNews();
	}
	
	class News {
		/**
		 * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
		 */
		final static long timeSpan = 24 * 60 * 60 * 1000;
		String locale;
		Date lastUpdateTime;
		String news;
		public String getNews() {
			Date now = new Date();
			if (now.getTime() - lastUpdateTime.getTime() > timeSpan) {
				updateNews();
			}
			return news;
		}
		
		private void updateNews(){
			synchronized(this) {
				news = newsHelper.getNews(locale);
				lastUpdateTime = new Date();
			}
		}
		
		public News (String loc){
			locale = loc;
			updateNews ();
		}
	}
	
	NewsHelper newsHelper;
	HashMap<String,News> newsCache = new HashMap<String,News> ();
}
