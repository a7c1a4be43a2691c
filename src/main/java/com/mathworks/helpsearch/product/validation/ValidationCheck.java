/*
 * The contract for a named, described check that runs with no arguments and returns its findings
 * as a ValidationResponse.
 */
package com.mathworks.helpsearch.product.validation;

public interface ValidationCheck {
    
    public ValidationResponse validate();
    
    public String getName();
    
    public String getDescription();
}
