package com.mathworks.matlabserver.internalservices.entitledproducts;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * The entitled products and license numbers, with the terms of use status.
 */
@ExposeClass()
public class EntitledProductsDO implements Serializable {
    /**
     * Exact, case-sensitive name that isEntitled looks for; "matlab" would not match.
     */
    private static final String MATLAB_ENTRY = "MATLAB";

    /**
     * The entitled products list.
     */
    private String[] entitledProducts;
    /**
     * The license numbers.
     */
    private String[] licenseNumbers;
    private String termsOfUseStatus;

    public String[] getEntitledProducts() {
        return entitledProducts;
    }

    public void setEntitledProducts(String[] entitledProducts) {
        this.entitledProducts = entitledProducts;
    }

    public String[] getLicenseNumbers() {
        return licenseNumbers;
    }

    public void setLicenseNumbers(String[] licenseNumbers) {
        this.licenseNumbers = licenseNumbers;
    }

    public void setTermsOfUseStatus(String termsOfUseStatus) {
        this.termsOfUseStatus = termsOfUseStatus;
    }

    public String getTermsOfUseStatus() { return termsOfUseStatus; }

    /**
     * MATLAB is among the entitled products
     *
     * @return true iff the products list is valid and contains MATLAB
     */
    public boolean isEntitled() {
        boolean isValid = isValid();
        if (isValid) {
            final List<String> productList = Arrays.asList(entitledProducts);
            // Checked only after isValid passes. Examples: {"MATLAB", "Simulink"} gives true,
            // {"Simulink"} gives false, and {"MATLAB", null} gives false because isValid already
            // failed.
            isValid = productList.contains(MATLAB_ENTRY);
        }
        return isValid;
    }

    /**
     * Check validity of the object. The product list must exist and cannot contain null. The MATLAB entry is NOT
     * checked.
     *
     * @return true iff the product list exists and does not contain a null entry.
     */
    public boolean isValid() {
        boolean isValid = true;
        // A null or empty array is invalid.
        if (entitledProducts == null || entitledProducts.length < 1) {
            isValid = false;
        }

        if (isValid) {
            for(final String str : entitledProducts) {
                // A single null entry makes the whole list invalid.
                if (str == null) {
                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final EntitledProductsDO that = (EntitledProductsDO) o;
        // Only the product list takes part in equals, hashCode and toString; licenseNumbers and
        // termsOfUseStatus are ignored.
        if (!Arrays.equals(entitledProducts, that.entitledProducts)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = entitledProducts != null ? Arrays.hashCode(entitledProducts) : 0;
        return result;
    }

    @Override
    public String toString() {
        // Prints the products only, for example "[MATLAB, Simulink]", or "null" when unset.
        return Arrays.toString(entitledProducts);
    }
}
