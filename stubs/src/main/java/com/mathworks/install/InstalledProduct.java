/*
 * Stand-in for the host installer: one installed product.
 */
package com.mathworks.install;

public interface InstalledProduct {
    int getNumber();
}
