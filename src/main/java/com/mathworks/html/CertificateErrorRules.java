/*
 * Decides whether a URL with a certificate problem may be loaded. Host and port pairs recorded in
 * a static set pass without asking; any other URL triggers a yes/no dialog. The set is shared by
 * the whole process, and the shown code only ever adds to it.
 */
package com.mathworks.html;

import java.awt.Component;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;

public class CertificateErrorRules
{
    /**
     * Keys have the form "host:port", built by createWhiteListIdForHostAndPort. It is a plain
     * HashSet with no synchronization.
     */
    private static final Set<String> WHITE_LIST = new HashSet<String>();

    private CertificateErrorRules()
    {
    }

    public static void addHostAndPortToSecurityWhiteList(final String host,
                                                         final int port)
    {
        WHITE_LIST.add(createWhiteListIdForHostAndPort(host, port));
    }

    public static boolean isSecurityIssueAllowed(final Component comp,
                                                 final Url url)
    {
        // The check short-circuits, so a whitelisted URL never shows the dialog.
        return (isUrlWhiteListed(url) || showCertificateDialog(comp, url));
    }

    public static boolean isUrlWhiteListed(final Url url)
    {
        // A Url that is not a WebUrl is never whitelisted and always leads to the dialog.
        return ((url instanceof WebUrl) &&
                (WHITE_LIST.contains(getWhiteListIdForUrl((WebUrl)url))));
    }

    private static boolean showCertificateDialog(final Component comp,
                                                 final Url url)
    {
        final ResourceBundle bundle =
            ResourceBundle.getBundle("com.mathworks.html.resources.RES_HtmlPanel");
        final String warningMessage =
            MessageFormat.format(bundle.getString("error.invalid_certificate_message"),
                                 url);
        final int qstn = JOptionPane.showConfirmDialog(comp,
                                                       warningMessage,
                                                       bundle.getString("error.invalid_certificate_title"),
                                                       JOptionPane.YES_NO_OPTION);
        // Any answer other than Yes, including closing the dialog, is treated as a refusal.
        return (qstn == JOptionPane.YES_OPTION);
    }
    
    private static String getWhiteListIdForUrl(final WebUrl webUrl)
    {
        final URL url = webUrl.toURL();
        return createWhiteListIdForHostAndPort(url.getHost(), url.getPort());
    }

    private static String createWhiteListIdForHostAndPort(final String host,
                                                          final int port)
    {
        // For example, host "example.com" and port 8443 give "example.com:8443".
        return String.format("%s:%d", host, port);
    }
}
