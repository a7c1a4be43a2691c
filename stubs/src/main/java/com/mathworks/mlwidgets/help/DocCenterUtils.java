/*
 * Stand-in for the host's documentation center. No documentation is installed with it, so no base
 * code names a documented product.
 */
package com.mathworks.mlwidgets.help;

import com.mathworks.helpsearch.product.DocProduct;

public final class DocCenterUtils {
    private DocCenterUtils() {
    }

    public static DocProduct getDocProductForBaseCode(String baseCode) {
        return null;
    }
}
