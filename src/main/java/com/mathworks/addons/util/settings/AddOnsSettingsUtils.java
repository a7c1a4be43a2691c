/*
 * Builds typed handles to settings stored under the matlab.addons node of the current MVM's
 * settings tree; callers read or write the value through the returned Setting.
 */
package com.mathworks.addons.util.settings;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;

public final class AddOnsSettingsUtils {
	private AddOnsSettingsUtils(){}

	public static <T> Setting<T> getSetting(final Class<T> type, final String settingName) throws SettingNotFoundException, SettingTypeException {
		final MVM mvm = MvmContext.get();
		final SettingPath settingPath = new SettingPath(mvm, new String[]{"matlab", "addons"});
		// SettingNotFoundException and SettingTypeException from construction are passed on to the
		// caller.
		return new Setting<>(settingPath, type, settingName);
	}
}
