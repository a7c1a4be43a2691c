/*
 * Compares a documentation set's base code map with its product list in both directions. Products
 * the map knows but the set lacks give warnings, set products without a requirements string give
 * errors, and mapped products are listed as OK. Any error adds one troubleshooting step.
 */
package com.mathworks.helpsearch.product.validation;

import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocumentationSet;
import com.mathworks.helpsearch.product.ProductBaseCodeMap;

import java.util.HashSet;
import java.util.Set;

public class BaseCodeMappingCheck extends DocSetValidationCheck {

    public BaseCodeMappingCheck(DocumentationSet docSet) {
        super(docSet);
    }

    @Override
    public ValidationResponse validate(final DocumentationSet docSet) {
        ValidationResponse response = new ValidationResponse();
        ProductBaseCodeMap map = docSet.getBaseCodeMap();
        // A null map ends the check at once with a single error.
        if(map == null){
            response.addMessage(ValidationResponse.Status.ERROR, "No base code to product mapping found.");
            return response;
        }        
                
        // Set difference: the map's products minus the set's products leaves those the map knows
        // but the set does not contain.
        Set<DocProduct> mappedProducts = new HashSet<DocProduct>(map.getAllKnownProducts());        
        mappedProducts.removeAll(docSet.getAllProducts());        
        if(!mappedProducts.isEmpty()){
            for(DocProduct unknownProduct : mappedProducts){
                response.addMessage(ValidationResponse.Status.WARNING, "Base code mapping for unknown product \"" 
                + unknownProduct.getDisplayName() + "\": " + map.getProductRequirementsString(unknownProduct));
            }
        }
        
        for(DocProduct product : docSet.getAllProducts()){
            // Only null counts as missing; an empty requirements string still takes the OK branch.
            if(map.getProductRequirementsString(product) == null){
                response.addMessage(ValidationResponse.Status.ERROR, product.getDisplayName() + " has no base code mapping.");
            } else {
                response.addMessage(ValidationResponse.Status.OK, product.getDisplayName() + " : " + map.getProductRequirementsString(product));
            }
        }
              
        // Severity is ERROR as soon as one error exists, so warnings alone add no troubleshooting
        // step.
        if(response.getSeverity() == ValidationResponse.Status.ERROR){
            response.addTroubleshootingStep("This error typically means that products were added to or changed in the documentation set "
                    + "configuration without a corresponding update to the documentation set's base code mappings.  The solution is typically "
                    + "to update the base code mappings.");
        }
        
        return response;
    }

    @Override
    public String getName() {
        return "Base Codes";
    }

    @Override
    public String getDescription() {
        return "Validates that each product has a base code mapping.  For \"global\" products such as installation or release notes, "
        +      "this simply means that the product has been explicitly listed as having no base code dependency - this check validates "
        + "that there are no products that have no base code mapping of any kind.";
    }
}
