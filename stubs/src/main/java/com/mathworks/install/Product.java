/*
 * Stand-in for the installer's products.
 */
package com.mathworks.install;

public interface Product {
    String getName();
}
