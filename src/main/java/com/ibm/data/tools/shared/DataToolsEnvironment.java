package com.ibm.data.tools.shared;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Thread-local environment settings: locale, time zone and user ID.
 */
public class DataToolsEnvironment {

	/** The environment info tl. */
	private static ThreadLocal environmentInfoTL = new ThreadLocal() {
		@Override
		protected EnvironmentInfo initialValue() {
			return new EnvironmentInfo();
		}
	};

	/**
	 * Gets the environment info.
	 * 
	 * @return the environment info
	 */
	public static EnvironmentInfo getEnvironmentInfo() {
		return (EnvironmentInfo) environmentInfoTL.get();
	}

	/**
	 * Gets the locale.
	 * 
	 * @return the locale
	 */
	public static Locale getLocale() {
		Locale locale = getEnvironmentInfo().getLocale();
		if (null == locale) {
			locale = new Locale("en");
		}
		return locale;
	}

	/**
	 * Gets the time zone.
	 * 
	 * @return the time zone
	 */
	public static TimeZone getTimeZone() {
		TimeZone timeZone = getEnvironmentInfo().getTimeZone();
		if (timeZone == null) {
			timeZone = TimeZone.getDefault();
		}
		return timeZone;
	}

	/**
	 * Gets the user ID.
	 * 
	 * @return the user ID
	 */
	public static String getUserId() {
		return getEnvironmentInfo().getUserId();
	}

	/**
	 * Sets the locale.
	 * 
	 * @param locale
	 *            the new locale
	 */
	public static void setLocale(Locale locale) {
		getEnvironmentInfo().setLocale(locale);
	}

	/**
	 * Sets the time zone.
	 * 
	 * @param timeZone
	 *            the new time zone
	 */
	public static void setTimeZone(TimeZone timeZone) {
		getEnvironmentInfo().setTimeZone(timeZone);
	}

	/**
	 * Sets the user ID.
	 * 
	 * @param userId
	 *            the new user ID
	 */
	public static void setUserId(String userId) {
		getEnvironmentInfo().setUserId(userId);
	}

	/**
	 * The Class EnvironmentInfo.
	 */
	static class EnvironmentInfo implements Serializable {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1426808371137113837L;

		/** The user ID. */
		private String userId;

		/** The locale. */
		private Locale locale;

		/** The time zone. */
		private TimeZone timeZone;

		/**
		 * Instantiates a new environment info.
		 */
		public EnvironmentInfo() {
			super();
		}

		/**
		 * Gets the locale.
		 * 
		 * @return the locale
		 */
		public Locale getLocale() {
			return locale;
		}

		/**
		 * Sets the locale.
		 * 
		 * @param locale
		 *            the new locale
		 */
		public void setLocale(Locale locale) {
			this.locale = locale;
		}

		/**
		 * Gets the time zone.
		 * 
		 * @return the time zone
		 */
		public TimeZone getTimeZone() {
			return timeZone;
		}

		/**
		 * Sets the time zone.
		 * 
		 * @param timeZone
		 *            the new time zone
		 */
		public void setTimeZone(TimeZone timeZone) {
			this.timeZone = timeZone;
		}

		/**
		 * Gets the user ID.
		 * 
		 * @return the user ID
		 */
		public String getUserId() {
			return userId;
		}

		/**
		 * Sets the user ID.
		 * 
		 * @param userId
		 *            the new user ID
		 */
		public void setUserId(String userId) {
			this.userId = userId;
		}
	}
}
