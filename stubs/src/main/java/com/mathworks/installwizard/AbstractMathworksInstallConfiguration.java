/*
 * Stand-in for the installer wizard's base of install configurations: paths under the install
 * folder, and the product conditions of Windows-only steps.
 */
package com.mathworks.installwizard;

import com.mathworks.install.InstallConfiguration;
import com.mathworks.install.Product;

import java.io.File;
import java.util.List;

public abstract class AbstractMathworksInstallConfiguration implements InstallConfiguration {
    /** Products whose installation some steps need. */
    public enum MatlabRuntimeProductConditions {
        MATLAB_Runtime_Base_Product("MATLAB Runtime");

        private final String fProductName;

        MatlabRuntimeProductConditions(String productName) {
            fProductName = productName;
        }

        boolean isSatisfiedBy(List<Product> products) {
            for (Product product : products) {
                if (product.getName().startsWith(fProductName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The parts joined into a path. */
    protected static String buildPath(String... parts) {
        return String.join(File.separator, parts);
    }

    /** Whether the architecture is a Windows one and the products satisfy every condition. */
    protected static boolean checkIfOnWindowsAndAllConditionsSatisfied(String arch, List<Product> products,
                                                                        MatlabRuntimeProductConditions... conditions) {
        if (!arch.startsWith("win")) {
            return false;
        }
        for (MatlabRuntimeProductConditions condition : conditions) {
            if (!condition.isSatisfiedBy(products)) {
                return false;
            }
        }
        return true;
    }
}
