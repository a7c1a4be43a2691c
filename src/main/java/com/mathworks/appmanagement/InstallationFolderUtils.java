/*
 * Finds and stores the folder add-ons are installed into, kept as the InstallationFolder setting
 * under matlab.addons, where an empty string means no folder has been chosen. Reads return the
 * stored path made absolute or, when it is empty, a default: the first userpath entry, or MATLAB's
 * default user work folder if that entry is missing or not writable, with Add-Ons appended. MATLAB
 * calls made on the event dispatch thread are moved to another thread, which that thread then
 * waits on.
 */
package com.mathworks.appmanagement;

import com.mathworks.mvm.MVM;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.services.settings.Setting;
import com.mathworks.services.settings.SettingLevel;
import com.mathworks.services.settings.SettingNotFoundException;
import com.mathworks.services.settings.SettingPath;
import com.mathworks.services.settings.SettingTypeException;
import com.mathworks.util.Log;
import com.mathworks.util.ThreadUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InstallationFolderUtils {
    private static final String SETTING_KEY = "InstallationFolder";
    private static final String SYSTEM_DEPENDENT = "system_dependent";
    private static final Object[] ARGS_FOR_SYSTEM_DEPENDENT = new Object[]{"getuserworkfolder", "default"};
    private static final String USER_PATH = "userpath";
    private static final Object[] EMPTY_ARGS = new Object[]{};

    private InstallationFolderUtils() {
    }

    @NotNull
    public static Path getInstallationFolder() throws Exception {
        if (isEmpty()) {
            return getDefaultInstallationFolder();
        } else {
            Setting<String> setting = getInstallationFolderSetting();
            // A relative stored value is resolved against the JVM's current working directory.
            return Paths.get(setting.get()).toAbsolutePath();
        }
    }

    /**
     * Persists the computed default only while the setting is empty, so a folder already stored is
     * never replaced here.
     */
    public static void ifInstallationFolderIsUndefinedThenSetItToTheDefault() throws Exception {
        if (isEmpty()) {
            setInstallationFolder(getDefaultInstallationFolder());
        }
    }

    public static void setInstallationFolder(@NotNull Path newInstallationFolder) throws Exception {
        DesktopApi desktopApi = AppManagementApiBuilder.getDesktopApi();
        final Path normalized = newInstallationFolder.toAbsolutePath();
        // Skips the write when the absolute path equals the folder already stored; Path.equals
        // compares paths as spelled, so an equivalent path spelled differently, for example with
        // .., still counts as new and is written.
        if (isNewValueForTheSetting(normalized, desktopApi)) {
            getInstallationFolderSetting().set(normalized.toString(), SettingLevel.USER);
        }
    }

    private static boolean isEmpty() throws SettingNotFoundException, SettingTypeException {
        Setting<String> setting = getInstallationFolderSetting();
        String value = setting.get();
        return value.isEmpty();
    }

    @NotNull
    public static Path getDefaultInstallationFolder() throws Exception {
        DesktopApi desktopApi = AppManagementApiBuilder.getDesktopApi();
        Path defaultFolder = getFirstFolderInUserPath(desktopApi);

        // For example, with a userpath of /a/MATLAB:/b on a platform whose separator is a colon,
        // an existing writable /a/MATLAB yields /a/MATLAB/Add-Ons; otherwise the folder returned
        // by system_dependent getuserworkfolder default is used instead.
        if (!Files.exists(defaultFolder) || !Files.isWritable(defaultFolder)) {
            String userWorkFolder = executeFEval(SYSTEM_DEPENDENT, ARGS_FOR_SYSTEM_DEPENDENT);
            defaultFolder = Paths.get(userWorkFolder);
        }

        return defaultFolder.resolve("Add-Ons").toAbsolutePath();
    }

    private static Path getFirstFolderInUserPath(DesktopApi desktopApi) throws Exception {
        String paths = desktopApi.getUserPath(USER_PATH, EMPTY_ARGS);
        // Only the entry before the first platform path separator is used; with a single entry the
        // whole string is kept.
        String firstPath = paths.split(File.pathSeparator)[0];
        return Paths.get(firstPath);
    }

    @Nullable
    private static String executeFEval(@NotNull final String functionName,
                                       @NotNull final Object[] functionArgs)
            throws MvmExecutionException, InterruptedException
    {
        final Callable<String> callable = getFevalTask(functionName, functionArgs);
        // On the event dispatch thread the call runs on a separate daemon thread while this thread
        // waits for it; elsewhere it runs on the calling thread. In the inline case any exception
        // is logged and null is returned.
        if (SwingUtilities.isEventDispatchThread()) {
            return runOnNonEdt(callable);
        }
        String result = null;
        try {
            result = callable.call();
        } catch (Exception e) {
            Log.logException(e);
        }
        return result;
    }

    @NotNull
    private static Callable<String> getFevalTask(final String functionName, final Object[] functionArgs)
    {
        return new Callable<String>() {
            @Override
            public String call() throws MvmExecutionException, InterruptedException
            {
                AddonsMatlabWorker worker = new AddonsMatlabWorker(functionName, functionArgs);
                // start launches the MATLAB call and get blocks for its string result.
                worker.start();
                return worker.get();
            }
        };
    }

    @Nullable
    private static String runOnNonEdt(@NotNull final Callable<String> callable)
    {
        // A new single daemon thread executor is created per call; as a daemon thread it does not
        // keep the JVM alive.
        final ExecutorService newSingleDaemonThreadExecutor =
                ThreadUtils.newSingleDaemonThreadExecutor("Execute MATLAB command on non-EDT.");

        final Future<String> future = newSingleDaemonThreadExecutor.submit(callable);

        String result = null;
        try {
            result = future.get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller and returns null; an exception from the
            // task is logged and also yields null.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Log.logException(e);
        }
        return result;
    }

    @NotNull
    private static Setting<String> getInstallationFolderSetting() throws SettingNotFoundException, SettingTypeException {
        MVM mvm = MvmContext.get();
        SettingPath settingPath = new SettingPath(mvm, new String[]{"matlab", "addons"});
        return new Setting<String>(settingPath, String.class, SETTING_KEY);
    }

    private static boolean isNewValueForTheSetting(@NotNull Path value, DesktopApi desktopApi) throws Exception {
        // True when nothing is stored yet, or when the value differs from the folder currently
        // stored; the second check runs only if the first is false.
        return isEmpty() || !value.equals(getInstallationFolder())
                ;
    }
}
