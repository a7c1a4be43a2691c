package com.mathworks.toolbox.distcomp.ui;

import com.mathworks.mlwidgets.html.HTMLPrefs;
import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.awt.Frame;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Contains utility for launching a Web Browser.
 *
 */
public class BrowserLauncher {

    /**
     * Cannot be instantiated.
     */
    private BrowserLauncher() {}


    /**
     * Opens the specified URL in the default Web Browser.
     *
     * @param frame The parent frame of any error dialogs that may be shown.
     * @param url The URL to launch.
     */
    public static void launchURL(Frame frame, URL url) {

        if (url == null) {
            throw new IllegalArgumentException("URL cannot be null");
        }
        // The protocol is compared in any case, so "http" and "Https" pass. Schemes such as file
        // or mailto are rejected with IllegalArgumentException.
        if (!url.getProtocol().toUpperCase().equals("HTTP") &&
            !url.getProtocol().toUpperCase().equals("HTTPS")) {
            throw new IllegalArgumentException("Can only open HTTP or HTTPS URLs");
        }

        // Get the OS name
        String os = System.getProperty("os.name");
        boolean isMacOs = false;
        boolean isWindows = false;

        // Only the "Mac OS" and "Windows" prefixes are special; every other os.name, Linux
        // included, takes the Unix branch.
        if (os.startsWith("Mac OS")) {
            isMacOs = true;
        } else if (os.startsWith("Windows")) {
            isWindows = true;
        }

        // The URL is always passed as a single argument so that it cannot
        // be split or interpreted by a command shell.
        String[] cmd;
        if (isMacOs) {
            cmd = new String[] {"open", url.toString()};
        } else if (isWindows) {
            cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url.toString()};
        } else {
            // For Unix, get the user's preferred browser.
            String[] browser = String.valueOf(HTMLPrefs.getSystemBrowser()).trim().split("\\s+");
            // The browser preference may carry its own arguments. Example: "firefox -new-window"
            // splits into two words, and cmd becomes {"firefox", "-new-window", url}.
            cmd = Arrays.copyOf(browser, browser.length + 1);
            cmd[browser.length] = url.toString();
        }

        // exec does not wait for the browser. Only a failure to start the process reaches the
        // dialog; the browser's exit status is never seen.
        try {
            // Launch it
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to open system browser.", e);
            // This error can occur if the browser cannot be found for the system.
            int urlMessageWidth = UIManager.getIcon("OptionPane.warningIcon").getIconWidth();
            MJEditorPane textPane = new MJEditorPane();
            // The right inset is set to the width of the warning icon.
            textPane.setBorder(new EmptyBorder(0, 0, 0, urlMessageWidth));
            textPane.setOpaque(false);
            textPane.setEditable(false);
            textPane.setContentType("text/html");
            // MessageFormat treats single quotes in the resource text as quote characters. The URL
            // is inserted into HTML without escaping.
            textPane.setText(MessageFormat.format(sRes.getString("browser.error.dialog.message"), url));
            MJOptionPane.showMessageDialog(frame,
                                           textPane,
                                           sRes.getString("browser.error.dialog.title"),
                                           JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * The bundle loads with the class; if it is missing, class initialization fails and launchURL
     * cannot be used at all.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.ui.resources.RES_ui");
}
