package com.mathworks.matlabserver.internalservices.filesharing;

/**
 * Builds a "/"-separated path.
 * 
 */
final public class PathBuilder {

    private static final String SEPARATOR = "/";
    private static final String SHARE_NAME = "Shared";

    private final StringBuilder sb;

    /**
     * Initializes the path builder. Leaves the path empty.
     */
    public PathBuilder() {
        // The first add then starts the path with "/".
        this.sb = new StringBuilder();
    }

    /**
     * Initializes the path builder and adds the path at the beginning.
     * 
     * @param path
     *            the starting path prefix to build the path upon. 
     *            If the path does not start with the separator, 
     *            the separator is automatically prepended.
     *            The separator is determined as "/". 
     *            Windows is handled transparently; "\" are replaced with "/".
     */
    public PathBuilder(final String path) {
    	this(path, false);
    }

    /**
     * Initializes the path builder and adds the path at the beginning.
     * 
     * @param path
     *            the starting path prefix to build the path upon. The separator is
     *            determined as "/". Windows is handled transparently; "\" are
     *            replaced with "/".
     * @param skipSeparatorPrefix the separator "/" is not prepended to {@code path} if {@code skipSeparatorPrefix}
     */
    public PathBuilder(final String path, final boolean skipSeparatorPrefix) {
        // A null path becomes "", so the result is "/", or "" when skipSeparatorPrefix is true.
        final String notnull = emptyIfNull(path);
        // For example, "a\\b" becomes "/a/b". Only the constructor replaces backslashes; add
        // leaves items as given.
        String mod = notnull.replace("\\", "/");
        if (!skipSeparatorPrefix & !mod.startsWith(SEPARATOR)) {
        	mod = SEPARATOR + mod;
        }
        this.sb = new StringBuilder(mod);
    }

    /**
     * Appends the passed path(s), each preceded by the separator.
     * Null items are skipped. Duplicate separators are not consolidated.
     */
    public void add(final String... path) {
    	add(false, path);
    }

    /**
     * Appends the passed path(s). Null items are skipped.
     * Duplicate separators are not consolidated.
     * 
     * @param skipSeparatorPrefix if {@code true} it won't prepend the separator "/" to each directory
     */
    private void add(final boolean skipSeparatorPrefix, final String... path) {
        // The varargs array itself must not be null; only its items may be. For example, "/home"
        // plus add("x", null, "y") gives "/home/x/y", and add("") leaves a trailing "/".
        for (final String item : path) {
            if (item != null) {
            	if (!skipSeparatorPrefix) {
            		sb.append(SEPARATOR);
            	}
                sb.append(item);
            }
        }
    }

    /**
     * Adds the /Shared folder to the path being built.
     */
    public void addSharedFolder() {
    	addSharedFolder(false);
    }

    /**
     * Adds the Shared folder to the path being built.
     */
    public void addSharedFolder(final boolean skipSeparatorPrefix) {
        // With true, "Shared" is joined directly: "/a" becomes "/aShared", so the path should
        // already end in "/".
        add(skipSeparatorPrefix, SHARE_NAME);
    }

    /**
     * The path built with this builder.
     * 
     * @return the path built.
     */
    public String getPath() {
        return sb.toString();
    }

    /**
     * Replaces null string with empty strings.
     */
    private String emptyIfNull(final String string) {
        return string == null ? "" : string;
    }
}
