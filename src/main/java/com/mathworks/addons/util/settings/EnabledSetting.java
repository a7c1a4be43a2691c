/*
 * Reads, writes and clears the user-level Boolean Enabled setting under matlab.addons. It prints
 * to standard output whether the value in effect changed, so the user knows when a restart is
 * needed. Setting errors in the set and unset paths are logged, not thrown.
 */
package com.mathworks.addons.util.settings;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.util.Log;

public final class EnabledSetting {
	private EnabledSetting(){}

	public static void setAddonsEnabledSettingValue(final boolean enable) {
		try {
			// The old value is read first so it can be compared afterwards; for example, an old
			// value of true with enable false prints the restart notice.
			final boolean oldValue = getAddonsEnabledSettingValue();
			getAddonsEnabledSetting().set(enable, SettingLevel.USER);

			if (enable == oldValue) {
				System.out.println("Preference value set.");
			} else {
				System.out.println("Preference value changed. Please restart MATLAB for it to take effect.");
			}
		} catch (SettingNotFoundException | SettingValidationException | SettingAccessException | SettingTypeException ex) {
			Log.logException(ex);
		}
	}

	public static boolean getAddonsEnabledSettingValue() throws SettingNotFoundException, SettingTypeException {
		return getAddonsEnabledSetting().get();
	}

	public static void unsetAddonsEnabledSettingValue() {
		try {
			final boolean oldValue = getAddonsEnabledSettingValue();
			// Only the user level is cleared, and only when a value is set there.
			if (getAddonsEnabledSetting().isSet(SettingLevel.USER)) {
				getAddonsEnabledSetting().unset(SettingLevel.USER);
			}

			// Rereading gives the value now in effect from the remaining levels; if it equals the
			// old one, no restart is needed.
			if (getAddonsEnabledSettingValue() == oldValue) {
				System.out.println("Preference value unset. MATLAB will now use the factory default value.");
			} else {
				System.out.println("Preference value changed. Please restart MATLAB for it to take effect.");
			}
		} catch (SettingAccessException | SettingNotFoundException | SettingTypeException ex) {
			Log.logException(ex);
		}
	}

	/**
	 * A new Setting handle is built on each call, on the same matlab.addons path that
	 * AddOnsSettingsUtils uses.
	 */
	private static Setting<Boolean> getAddonsEnabledSetting() throws SettingNotFoundException, SettingTypeException {
		final MVM mvm = MvmContext.get();
		final SettingPath settingPath = new SettingPath(mvm, new String[]{"matlab", "addons"});
		return new Setting<>(settingPath, Boolean.class, "Enabled");
	}
}
