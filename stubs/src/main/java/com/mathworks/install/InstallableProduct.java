/*
 * Stand-in for the installer's products that can be installed.
 */
package com.mathworks.install;

public interface InstallableProduct extends Product {
}
