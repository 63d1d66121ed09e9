package com.alnotro;

import android.content.Context;

import java.util.Map;

/**
 * Analytics helper class.
 * 
 */
public final class AnalyticsHelper {
	/**
	 * Must be assigned before init; init returns false without tracking while its length is zero.
	 */
	public static String apiKey = "";

	/**
	 * Track an event.
	 * 
	 * @param id
	 *            event id.
	 */
	public static void trackEvent(String id) {
		// Exceptions are only logged and never rethrown, so tracking cannot crash the caller.
		try {
			com.b.a.e.a(id);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Track an event.
	 * 
	 * @param id
	 *            event id.
	 * @param parameters
	 *            event parameters.
	 */
	public static void trackEvent(String id, Map parameters) {
		try {
			com.b.a.e.a(id, parameters);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Init.
	 * 
	 * @param context
	 *            application context.
	 * @return success boolean.
	 */
	public static boolean init(Context context) {
		// If key is not provided, do not track
		if (apiKey.length() <= 0) return false;
		
		// The three calls run in this order; any exception makes init return false.
		try {
			com.b.a.e.b();
			com.b.a.e.a();
			
			// Start with the key
			com.b.a.e.a(context, apiKey);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Starts a session.
	 * @param context
	 */
	public static void startSession(Context context) {
		try {
			com.b.a.e.a(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
