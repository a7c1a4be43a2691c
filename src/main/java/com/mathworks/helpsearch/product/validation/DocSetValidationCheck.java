/*
 * The base for checks that run against one documentation set fixed at construction. The
 * no-argument validate passes that stored set to the subclass's validate method.
 */
package com.mathworks.helpsearch.product.validation;

import com.mathworks.helpsearch.product.DocumentationSet;

public abstract class DocSetValidationCheck implements ValidationCheck {

    private final DocumentationSet docSet;
    
    protected DocSetValidationCheck(final DocumentationSet docSet){
        this.docSet = docSet;
    }
    
    @Override
    public ValidationResponse validate() {
        return validate(docSet);
    }

    protected abstract ValidationResponse validate(DocumentationSet docSet);
}
