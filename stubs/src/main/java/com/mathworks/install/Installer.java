/*
 * Stand-in for the installer built from the archives read and the validated key.
 */
package com.mathworks.install;

public interface Installer {
    Product[] getAvailableProducts();

    InstallOption[] getInstallOptionsForCurrentProductSelection(Product[] products);
}
