/*
 * Base type for file, web and custom-protocol locations. Subclasses supply the base, while this
 * class keeps the parameters and target, compares URLs part by part and writes them as text. parse
 * sorts a string into FileUrl, WebUrl or CustomProtocolUrl and splits target and query only for
 * file and web schemes. The static helpers encode and decode query text with UTF-8 form encoding,
 * and RelativeUrl uses them too.
 */
package com.mathworks.html;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An immutable location shown by an HTML component: a base (file, web or custom protocol), query
 * parameters in their given order, and a target (the part after '#').
 */
public abstract class Url {

    public enum UrlType { FILE, WEB, CUSTOM_PROTOCOL }

    public enum UrlPart { BASE, PARAMETERS, TARGET }

    /**
     * Kept as an ordered list of entries rather than a map, so repeated names and their order
     * survive parsing and writing.
     */
    private final List<Map.Entry<String, String>> fParameters;
    private final String fTarget;

    protected Url(List<Map.Entry<String, String>> parameters, String target) {
        fParameters = parameters == null
                ? Collections.<Map.Entry<String, String>>emptyList()
                : Collections.unmodifiableList(new ArrayList<Map.Entry<String, String>>(parameters));
        fTarget = target == null || target.isEmpty() ? null : target;
    }

    public abstract UrlType getType();

    public abstract void accept(UrlVisitor visitor);

    public abstract UrlBuilder<? extends Url> toUrlBuilder();

    /** The decoded base, without parameters or target, e.g. "file:///doc/a b.html". */
    abstract String getBase();

    /** The base as it is written in a URL string, with characters encoded where needed. */
    String getEncodedBase() {
        return getBase();
    }

    /** A copy of this URL with another base path appended and the given parameters and target. */
    abstract Url create(List<String> appendedPath, List<Map.Entry<String, String>> parameters, String target);

    public List<Map.Entry<String, String>> getParameters() {
        return fParameters;
    }

    /** The first value of the named parameter, or null. */
    public String getParameterValue(String name) {
        for (Map.Entry<String, String> parameter : fParameters) {
            if (parameter.getKey().equals(name)) {
                // Names are matched case-sensitively, and a name given without "=" yields null,
                // the same as a missing name.
                return parameter.getValue();
            }
        }
        return null;
    }

    public String getTarget() {
        return fTarget;
    }

    /** The parts in which the given URL differs from this one; BASE when the types differ. */
    public EnumSet<UrlPart> diffTo(Url url) {
        EnumSet<UrlPart> diff = EnumSet.noneOf(UrlPart.class);
        // A file URL and a web URL always differ in BASE. Bases are compared in decoded form, not
        // as encoded text.
        if (url == null || getType() != url.getType() || !getBase().equals(url.getBase())) {
            diff.add(UrlPart.BASE);
        }
        // List equality depends on order, so "?a=1&b=2" and "?b=2&a=1" differ in PARAMETERS.
        if (url == null || !fParameters.equals(url.fParameters)) {
            diff.add(UrlPart.PARAMETERS);
        }
        if (url == null || !equal(fTarget, url.fTarget)) {
            diff.add(UrlPart.TARGET);
        }
        return diff;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Url && diffTo((Url) obj).isEmpty();
    }

    @Override
    public int hashCode() {
        // The target is left out, so URLs that differ only in target share a hash code; this stays
        // consistent with equals.
        return getBase().hashCode() * 31 + fParameters.hashCode();
    }

    @Override
    public String toString() {
        // The encoded base lets the text be parsed back; the target is appended without encoding.
        StringBuilder builder = new StringBuilder(getEncodedBase());
        builder.append(toQueryString(fParameters));
        if (fTarget != null) {
            builder.append('#').append(fTarget);
        }
        return builder.toString();
    }

    static String toQueryString(List<Map.Entry<String, String>> parameters) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> parameter : parameters) {
            // The first parameter opens with '?' and each later one with '&'. A null value writes
            // the bare name, so [("a", null), ("b", "x y")] gives "?a&b=x+y".
            builder.append(builder.length() == 0 ? '?' : '&').append(encode(parameter.getKey()));
            if (parameter.getValue() != null) {
                builder.append('=').append(encode(parameter.getValue()));
            }
        }
        return builder.toString();
    }

    /**
     * Parses a URL string. A string without a scheme is taken as a file path when it is absolute
     * or names an existing file; a one-letter scheme is a drive letter.
     */
    public static Url parse(String urlString) throws MalformedURLException {
        if (urlString == null || urlString.trim().isEmpty()) {
            throw new MalformedURLException("No URL: " + urlString);
        }
        String string = urlString.trim();
        int colon = string.indexOf(':');
        // Because colon > 1, at least two characters must come before the colon, so "C:\doc" has
        // no scheme and is treated as a path. "HTTP:" is lower-cased to "http".
        String scheme = colon > 1 && string.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.\\-]*")
                ? string.substring(0, colon).toLowerCase(Locale.ENGLISH) : null;
        if (scheme == null) {
            File file = new File(string);
            // A relative path is accepted only when it exists, so a missing "foo.html" raises
            // MalformedURLException.
            if (file.isAbsolute() || file.exists()) {
                return new FileUrl(file);
            }
            throw new MalformedURLException("No protocol: " + urlString);
        }
        if (!scheme.equals("file") && !WebUrl.isWebProtocol(scheme)) {
            // Everything after the colon is kept unparsed, so any '?' or '#' reaches the
            // CustomProtocolUrl as it is.
            return new CustomProtocolUrl(scheme, string.substring(colon + 1));
        }

        String target = null;
        int hash = string.indexOf('#');
        if (hash >= 0) {
            target = string.substring(hash + 1);
            string = string.substring(0, hash);
        }
        List<Map.Entry<String, String>> parameters = new ArrayList<Map.Entry<String, String>>();
        int question = string.indexOf('?');
        if (question >= 0) {
            parameters = parseQuery(string.substring(question + 1));
            string = string.substring(0, question);
        }
        if (scheme.equals("file")) {
            return new FileUrl(new File(decodeFilePath(string.substring(colon + 1))), parameters, target);
        }
        // Query and target have already been removed from the string, so the WebUrl's base carries
        // neither. java.net.URL may still throw MalformedURLException.
        return new WebUrl(new java.net.URL(string), parameters, target);
    }

    /** Like parse, but gives null for a string that is not a URL. */
    public static Url parseSilently(String urlString) {
        try {
            return parse(urlString);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** "///a%20b", "//host/a%20b" and "/a%20b" all give "/a b". */
    private static String decodeFilePath(String path) {
        if (path.startsWith("//")) {
            int slash = path.indexOf('/', 2);
            // A host part is dropped and only its path kept, so "//host" on its own gives "/".
            path = slash < 0 ? "/" : path.substring(slash);
        }
        // A literal "+" in a file name is protected as "%2B", because URLDecoder would otherwise
        // turn it into a space.
        return decode(path.replace("+", "%2B"));
    }

    static List<Map.Entry<String, String>> parseQuery(String query) {
        List<Map.Entry<String, String>> parameters = new ArrayList<Map.Entry<String, String>>();
        for (String pair : query.split("&")) {
            // Empty pairs, as in "a=1&&b=2" or after a trailing "&", are skipped.
            if (!pair.isEmpty()) {
                int equals = pair.indexOf('=');
                String name = decode(equals < 0 ? pair : pair.substring(0, equals));
                // "flag" yields a null value and "flag=" yields "", and toQueryString writes the
                // two back differently.
                String value = equals < 0 ? null : decode(pair.substring(equals + 1));
                parameters.add(parameter(name, value));
            }
        }
        return parameters;
    }

    static Map.Entry<String, String> parameter(String name, String value) {
        return new AbstractMap.SimpleImmutableEntry<String, String>(name, value);
    }

    static String encode(String text) {
        try {
            // Spaces become "+". Every Java platform supports UTF-8, so the exception is not
            // expected.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
