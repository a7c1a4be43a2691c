/*
 * Marker interface with no members, used to type remote objects.
 */
package com.mathworks.toolbox.distcomp.mjs;

public interface Distcomp {
    // Empty
}
