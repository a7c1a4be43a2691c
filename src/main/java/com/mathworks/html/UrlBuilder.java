/*
 * Collects changes to a Url and applies them only when toUrl is called. The builder keeps the base
 * Url, a list of appended path parts, its own copy of the base's parameters and the target. toUrl
 * hands all of these to the base's create method. Each method returns the builder so calls can be
 * chained, and their order matters: append(RelativeUrl) puts its parameters after the existing
 * ones, and a later rewrite with BASE drops any path appended before it.
 */
package com.mathworks.html;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Builds a Url from another one: path parts appended to its base, parameters added, set or
 * removed, and parts replaced by those of another Url.
 */
public final class UrlBuilder<T extends Url> {
    /**
     * Replaced, not merged, by rewrite with BASE; its create method decides how path, parameters
     * and target combine into the result.
     */
    private T fBaseUrl;
    private final List<String> fPath = new ArrayList<String>();
    /**
     * Ordered name/value pairs in which a name may appear more than once; it starts as a new list
     * holding the base's parameters, so adding or removing here never changes the base's own list.
     */
    private final List<Map.Entry<String, String>> fParameters;
    private String fTarget;

    private UrlBuilder(T url) {
        fBaseUrl = url;
        fParameters = new ArrayList<Map.Entry<String, String>>(url.getParameters());
        fTarget = url.getTarget();
    }

    public static <T extends Url> UrlBuilder<T> fromUrl(T url) {
        return new UrlBuilder<T>(url);
    }

    public static UrlBuilder<? extends Url> fromString(String url) throws MalformedURLException {
        return Url.parse(url).toUrlBuilder();
    }

    /** Appends path parts; slashes at either end of a part are dropped, and empty parts skipped. */
    public UrlBuilder<T> append(String... pathParts) {
        for (String part : pathParts) {
            // The leading slashes and the lazy group with trailing slashes strip all outer slashes
            // but keep inner ones: "/a/b//" becomes "a/b", and "///" becomes empty and is skipped;
            // a null part counts as empty.
            String trimmed = part == null ? "" : part.replaceFirst("^/*(.*?)/*$", "$1");
            if (!trimmed.isEmpty()) {
                fPath.add(trimmed);
            }
        }
        return this;
    }

    /** Appends the relative path, adds its parameters and takes its target if it has one. */
    public UrlBuilder<T> append(RelativeUrl relativeUrl) {
        append(relativeUrl.getRelativePath());
        // Appended after the existing entries, so a name already present gets a second value
        // rather than being replaced.
        fParameters.addAll(relativeUrl.getParameters());
        if (relativeUrl.getTarget() != null) {
            fTarget = relativeUrl.getTarget();
        }
        return this;
    }

    public UrlBuilder<T> addParameter(String name, String value) {
        fParameters.add(Url.parameter(name, value));
        return this;
    }

    /** Replaces every value of the parameter by the one value, kept at the first one's place. */
    public UrlBuilder<T> setParameter(String name, String value) {
        // The index is read before removal and stays valid, because only entries at or after it
        // are removed. Example: with a=1, b=2, a=3, setParameter("a","9") finds index 0, removes
        // both a entries and inserts a=9 at 0, giving a=9, b=2; a name not present is appended at
        // the end.
        int index = indexOf(name);
        removeParameter(name);
        fParameters.add(index < 0 ? fParameters.size() : index, Url.parameter(name, value));
        return this;
    }

    public UrlBuilder<T> removeParameter(String name) {
        for (Iterator<Map.Entry<String, String>> it = fParameters.iterator(); it.hasNext();) {
            if (it.next().getKey().equals(name)) {
                it.remove();
            }
        }
        return this;
    }

    private int indexOf(String name) {
        for (int i = 0; i < fParameters.size(); i++) {
            if (fParameters.get(i).getKey().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Takes the given parts from the url in place of this builder's. */
    @SuppressWarnings("unchecked")
    public UrlBuilder<T> rewrite(Url url, EnumSet<Url.UrlPart> parts) {
        // Taking a new base clears the path appended so far, since those parts were added to the
        // old base.
        if (parts.contains(Url.UrlPart.BASE)) {
            fBaseUrl = (T) url;
            fPath.clear();
        }
        if (parts.contains(Url.UrlPart.PARAMETERS)) {
            fParameters.clear();
            fParameters.addAll(url.getParameters());
        }
        if (parts.contains(Url.UrlPart.TARGET)) {
            fTarget = url.getTarget();
        }
        return this;
    }

    public Url.UrlType getType() {
        return fBaseUrl.getType();
    }

    @SuppressWarnings("unchecked")
    public T toUrl() {
        // The builder's current lists are passed as they are, and a new Url is built on each call.
        return (T) fBaseUrl.create(fPath, fParameters, fTarget);
    }

    @Override
    public String toString() {
        return toUrl().toString();
    }
}
