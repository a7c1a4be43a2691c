/*
 * Holds a relative reference, splits it into target and query the same way Url.parse does, turns
 * backslashes into slashes, and rebuilds the text in toString.
 */
package com.mathworks.html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A path relative to some root URL, with its own parameters and target, e.g. "ref/plot.html?x=1#s".
 */
public class RelativeUrl {
    private final String fRelativePath;
    private final List<Map.Entry<String, String>> fParameters;
    private final String fTarget;

    public RelativeUrl(String relativePath, List<Map.Entry<String, String>> parameters, String target) {
        fRelativePath = relativePath;
        // The list is copied and wrapped read-only, so later changes to the caller's list do not
        // reach this object; null means no parameters.
        fParameters = parameters == null ? Collections.<Map.Entry<String, String>>emptyList()
                : Collections.unmodifiableList(new ArrayList<Map.Entry<String, String>>(parameters));
        fTarget = target;
    }

    /** Splits "path?query#target" into its parts. */
    public static RelativeUrl fromString(String relativeUrl) {
        String path = relativeUrl;
        String target = null;
        List<Map.Entry<String, String>> parameters = null;
        // The target is cut off first, so a '?' after '#' stays part of the target: "a#b?c" gives
        // path "a" and target "b?c".
        int hash = path.indexOf('#');
        if (hash >= 0) {
            target = path.substring(hash + 1);
            path = path.substring(0, hash);
        }
        int question = path.indexOf('?');
        if (question >= 0) {
            parameters = Url.parseQuery(path.substring(question + 1));
            path = path.substring(0, question);
        }
        // Only the path is changed, so "ref\plot.html" becomes "ref/plot.html" while parameters
        // and target stay as they are.
        return new RelativeUrl(path.replace('\\', '/'), parameters, target);
    }

    public String getRelativePath() {
        return fRelativePath;
    }

    public List<Map.Entry<String, String>> getParameters() {
        return fParameters;
    }

    public String getTarget() {
        return fTarget;
    }

    @Override
    public String toString() {
        // Parameters are encoded again with Url's UTF-8 form encoding, so the text can differ from
        // the input: "x=a%20b" comes back as "x=a+b".
        return fRelativePath + Url.toQueryString(fParameters) + (fTarget == null ? "" : "#" + fTarget);
    }
}
