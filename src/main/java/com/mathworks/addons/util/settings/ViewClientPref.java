package com.mathworks.addons.util.settings;

import com.mathworks.services.Prefs;

/**
 * This preference specifies which browser client is used in add-on explorer. When the preference is not set,
 * the value is "jxbrowser".
 */
public final class ViewClientPref {
	public final static String CEF_CLIENT = "cef";
	public final static String JXBROWSER = "jxbrowser";
	private final static String KEY = "Addons_View_Client";

	private ViewClientPref() {
	}

	/**
	 * Any string is stored; only CEF_CLIENT and JXBROWSER are named here.
	 */
	public static void set(final String value) {
		Prefs.setStringPref(KEY, value);
	}

	/**
	 * Returns JXBROWSER when nothing is stored, including after remove.
	 */
	public static String get() {
		return Prefs.getStringPref(KEY, JXBROWSER);
	}

	public static void remove() {
		Prefs.remove(KEY);
	}
}
