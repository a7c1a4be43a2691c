/*
 * Describes one required product by name, version and product number.
 */
package com.mathworks.appmanagement;

/**
 * A product that an app needs, known by its product number.
 */
public interface ProductDependency {
    String getName();

    String getVersion();

    int getNumber();
}
