/*
 * Stand-in for the host's variable editor utilities: its texts are the resource key with the
 * arguments.
 */
package com.mathworks.mlwidgets.array;

public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static String getResource(String key, String... args) {
        return args.length == 0 ? key : key + " " + String.join(" ", args);
    }
}
