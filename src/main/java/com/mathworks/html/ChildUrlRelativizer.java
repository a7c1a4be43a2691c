package com.mathworks.html;

/**
 * Finds the path of a URL below a root URL of the same type, e.g. root "file:///doc" and
 * "file:///doc/a/b.html?x=1" give "a/b.html?x=1". The root itself gives an empty path.
 */
public class ChildUrlRelativizer {
    private final Url fRoot;

    public ChildUrlRelativizer(Url root) {
        fRoot = root;
    }

    /** Null when the URL is not the root or below it. */
    public RelativeUrl getRelativeUrlTo(Url url) {
        // URLs of different types, or a null on either side, never match.
        if (url == null || fRoot == null || url.getType() != fRoot.getType()) {
            return null;
        }
        String root = fRoot.getBase().replaceAll("/+$", "");
        String base = url.getBase();
        if (base.equals(root) || base.equals(root + "/")) {
            return new RelativeUrl("", url.getParameters(), url.getTarget());
        }
        if (base.startsWith(root + "/")) {
            return new RelativeUrl(base.substring(root.length() + 1), url.getParameters(), url.getTarget());
        }
        return null;
    }

    public boolean isChild(Url url) {
        return getRelativeUrlTo(url) != null;
    }
}
