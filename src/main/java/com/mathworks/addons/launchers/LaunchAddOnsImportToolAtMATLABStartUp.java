/*
 * Loading this class runs a one-off startup check, started from its static initializer, on a
 * single daemon thread: if the ImportLegacyAddOnsAtStartup setting is true and legacy add-on files
 * exist, the import dialog is shown. The setting is then set to false whether or not the dialog
 * appeared, so later sessions skip the check. Errors while reading or writing the setting are
 * logged.
 */
package com.mathworks.addons.launchers;

import com.mathworks.addons.util.settings.AddOnsSettingsUtils;
import com.mathworks.addons_import.ImportDialog;
import com.mathworks.addons_import.ImportUtils;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingAccessException;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.services.settings.SettingValidationException;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.util.concurrent.ExecutorService;

/**
 * This class can be used to launch the Add-Ons import tool at MATLAB start-up.
 */
public final class LaunchAddOnsImportToolAtMATLABStartUp {

    private static final String IMPORT_LEGACY_ADD_ONS_AT_STARTUP = "ImportLegacyAddOnsAtStartup";

    static {
        launch();
    }

    private static void launch() {
        // Being a daemon thread, it doesn't keep the JVM alive; calling shutdown() right after
        // submit lets the queued task finish and then ends the thread.
        ExecutorService executor = ThreadUtils.newSingleDaemonThreadExecutor("Launch Add-On Import Tool thread");
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The && short-circuits, so legacy files are looked up only when the setting
                    // is on.
                    if (getImportLegacyAddOnsAtStartUpSetting().get() && !ImportUtils.getLegacyAddOnsFiles().isEmpty()) {
                        ImportDialog.createAndShowDialog();
                    }
                    // Start-up check disabled after first run
                    getImportLegacyAddOnsAtStartUpSetting().set(false);
                } catch (final SettingNotFoundException | SettingTypeException | SettingValidationException |
                        SettingAccessException e) {
                    Log.logException(e);
                }
            }
        });
        executor.shutdown();
    }

    private static Setting<Boolean> getImportLegacyAddOnsAtStartUpSetting() throws SettingNotFoundException, SettingTypeException {
        return AddOnsSettingsUtils.getSetting(Boolean.class, IMPORT_LEGACY_ADD_ONS_AT_STARTUP);
    }
}
