/*
 * Stand-in for the host installer's record of installed products. No product installer ran here,
 * so no product is recorded.
 */
package com.mathworks.install;

import java.util.Collection;
import java.util.Collections;

public final class InstalledProductFactory {
    private InstalledProductFactory() {
    }

    public static Collection<InstalledProduct> getInstalledProducts(String installFolder) {
        return Collections.emptyList();
    }
}
