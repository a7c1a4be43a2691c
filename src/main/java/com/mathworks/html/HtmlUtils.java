/*
 * Static helpers without state: they turn a typed location into a URL, read the charset that HTML
 * declares, and escape text for HTML.
 */
package com.mathworks.html;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers for URL strings and HTML text.
 */
public final class HtmlUtils {
    /**
     * Captures the name after "charset=" in any meta tag, with or without quotes, e.g. "utf-8"
     * from <meta charset="utf-8"> or "ISO-8859-1" from content="text/html; charset=ISO-8859-1".
     */
    private static final Pattern CHARSET_PATTERN =
        Pattern.compile("<meta[^>]+charset\\s*=\\s*[\"']?([\\w.:\\-]+)", Pattern.CASE_INSENSITIVE);

    private HtmlUtils() {
    }

    /**
     * Makes a loadable location of what a user typed: an existing file path becomes a file URL
     * and anything else without a protocol an http URL, e.g. "www.example.com" gives
     * "http://www.example.com".
     */
    public static String correctUrl(String url) {
        if (url == null) {
            return null;
        }
        final String trimmed = url.trim();
        // A scheme of two or more characters before a colon is kept as it is. A single letter, as
        // in "C:\doc", does not match, so drive paths go on to the file check.
        if (trimmed.matches("[A-Za-z][A-Za-z0-9+.\\-]+:.*")) {
            return trimmed;
        }
        final File file = new File(trimmed);
        // A relative path is checked against the working directory, so a local file named like a
        // host is chosen over the web.
        return file.exists() ? new FileUrl(file).toString() : "http://" + trimmed;
    }

    /** The charset a meta tag of the HTML declares, or null when none is declared or known. */
    public static Charset getCharsetFromHtml(String html) {
        if (html == null) {
            return null;
        }
        final Matcher matcher = CHARSET_PATTERN.matcher(html);
        if (matcher.find()) {
            try {
                // Charset.forName throws IllegalArgumentException subtypes for illegal or
                // unsupported names, and these become null.
                return Charset.forName(matcher.group(1));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    public static Charset getDefaultCharset() {
        return StandardCharsets.UTF_8;
    }

    public static String escapeHtml(String text) {
        // "&" is replaced first so that the entities added afterwards are not escaped a second
        // time. Single quotes are left unchanged.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
