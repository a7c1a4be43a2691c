/*
 * Asks MATLAB whether a named profile may become the default, then runs one of two caller-supplied
 * callbacks, and also opens the profile help topic. checkCanSetAsDefault starts an anonymous
 * MatlabWorker that passes the profile name, plus the login consumer when one is given, to a
 * MATLAB function. A normal return leads to the success callback. An exception leads to the
 * failure callback and, if a dialog is requested, to an error dialog whose parent is the login
 * invoker's root or the desktop main frame. The class keeps no state beyond constants and cannot
 * be instantiated.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.jmi.MatlabWorker;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlservices.MatlabDesktopServices;
import com.mathworks.toolbox.distcomp.ui.desk.MessageDialogs;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.login.LoginDialogConsumer;

import java.awt.Frame;
import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

public final class ProfileUtils {
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_profile");

    private static final String ML_FUNCTION_NAME = "parallel.internal.settings.checkCanSetAsDefault";
    private static final int NO_OUTPUTS = 0;
    private static final boolean SHOW_NO_MATLAB_OUTPUT = false;

    /**
     * Scaled for screen resolution once, when the class loads, and passed as the error dialog's
     * width.
     */
    private static final int DIALOG_WIDTH = ResolutionUtils.scaleSize(350);

    private static final String PRODUCT_NAME = "distcomp";
    private static final String MAP_FILE_NAME = "distcomp_ug";
    private static final String TOPIC_KEY = "profiles_help";

    private ProfileUtils() { }

    /**
     * Overload with no login consumer and a failure callback that does nothing, so a refused
     * profile only reaches the error handling in the worker.
     */
    public static void checkCanSetAsDefault(String profileName, final Runnable runner) {
        /* No-op runnable used when the profile cannot be set as default */
        final Runnable noOp = new Runnable() { public void run() { } };
        checkCanSetAsDefault(profileName, null, runner, noOp);
    }

    public static void checkCanSetAsDefault(String profileName,
                                            final LoginDialogConsumer loginDialogConsumer,
                                            final Runnable runIfSuccessful,
                                            final Runnable runIfUnsuccesful) {

        new MatlabWorker<Object>() {

            @Override
            public Object runOnMatlabThread() throws Exception {
                // The MATLAB function gets one argument, or two when a login consumer is supplied;
                // NO_OUTPUTS means no result is read back, so the worker always returns null.
                final Object[] args = loginDialogConsumer != null ?
                        new Object[] {profileName, loginDialogConsumer} : new Object[] {profileName};
                feval(ML_FUNCTION_NAME, args, NO_OUTPUTS, SHOW_NO_MATLAB_OUTPUT);
                return null;
            }

            @Override
            public void runOnAWTEventDispatchThread(Object result) {
                // Reached only when the feval call returned without throwing.
                runIfSuccessful.run();
            }

            @Override
            protected void handleException(Exception e, boolean showDialog) {
                // The failure callback runs first, whether or not a dialog is then shown.
                runIfUnsuccesful.run();
                if (showDialog) {
                    final Window parent;
                    // With a login consumer, the dialog's parent is the root of the component that
                    // invoked the login; otherwise it is the MATLAB desktop's main frame.
                    if (loginDialogConsumer != null) {
                        parent = (Frame) SwingUtilities.getRoot(loginDialogConsumer.getInvoker());
                    } else {
                        parent = MatlabDesktopServices.getDesktop().getMainFrame();
                    }

                    MessageDialogs.showMessageDialogWithLinks(
                            (Frame) parent, sRes.getString("ProfileManager.ErrorDialog.Title"),
                            e.getLocalizedMessage(), DIALOG_WIDTH);

                } else {
                    // When no dialog is wanted, the worker's inherited exception handling runs
                    // instead.
                    super.handleException(e, showDialog);
                }
            }
        }.start();
    }

    /**
     * Resolves the help map file for the product and map names, then shows the profiles topic from
     * it.
     */
    public static void showProfileManagerHelp() {
        MLHelpServices.displayTopic(
                MLHelpServices.getMapfileName(PRODUCT_NAME, MAP_FILE_NAME), TOPIC_KEY);
    }
}
