/*
 * Reads the gallery address from the Prefs store under one fixed key, falling back to a built-in
 * default or to the caller's own default.
 */
package com.mathworks.addons.util.settings;

import com.mathworks.services.Prefs;

/**
 * This preference holds the URL of the add-ons gallery that the add-on explorer loads. When the
 * preference is not set, the default gallery on this machine is used.
 */
public final class GalleryUrlPref {
	private final static String KEY = "Addons_Gallery_Url";
	private final static String DEFAULT_URL = "http://localhost/addons";

	private GalleryUrlPref() {
	}

	/**
	 * Nothing is cached; every call asks Prefs again.
	 */
	public static String get() {
		return get(DEFAULT_URL);
	}

	/**
	 * Returns defaultUrl when nothing is stored.
	 */
	public static String get(final String defaultUrl) {
		return Prefs.getStringPref(KEY, defaultUrl);
	}
}
