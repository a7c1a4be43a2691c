/*
 * Stand-in for the host's product catalogue: maps licence feature names to products. No product is
 * installed here, so no feature names a product.
 */
package com.mathworks.product.util;

public final class ProductIdentifier {
    private final String baseCode;

    private ProductIdentifier(String baseCode) {
        this.baseCode = baseCode;
    }

    public static ProductIdentifier get(String featureName) {
        return null;
    }

    public String getBaseCode() {
        return baseCode;
    }
}
