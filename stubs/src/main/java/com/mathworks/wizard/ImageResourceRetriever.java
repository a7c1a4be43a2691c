/*
 * Stand-in for the installer wizard's images.
 */
package com.mathworks.wizard;

public enum ImageResourceRetriever {
    MAIN_IMAGE
}
