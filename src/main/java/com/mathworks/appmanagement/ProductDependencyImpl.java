/*
 * Immutable holder for one product dependency; values are fixed at construction and returned
 * unchanged, with no check on name, version or number.
 */
package com.mathworks.appmanagement;

final class ProductDependencyImpl implements ProductDependency {
    private final String name;
    private final String version;
    private final int number;

    ProductDependencyImpl(String name, String version, int number) {
        this.name = name;
        this.version = version;
        this.number = number;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public int getNumber() {
        return number;
    }
}
