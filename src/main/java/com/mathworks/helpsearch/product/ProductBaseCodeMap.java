package com.mathworks.helpsearch.product;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Maps base codes to products in three ways: global products always apply, simple products need
 * one base code, and multi products need every one of several base codes.
 */
public class ProductBaseCodeMap {

    private final List<DocProduct> fGlobalProducts = new LinkedList<>();
    private final Map<String,List<DocProduct>> fSimpleMappings = new HashMap<>();
    private final List<MultiBaseCodeMapping> fMultiMappings = new LinkedList<>();
    private final Map<String, String> fRequirementStrings = new HashMap<>();
    
    /**
     * Returns all DocProducts that have a set of base codes that does not contain
     * base codes outside the baseCodes set. For example, if multiple base codes
     * are provided, such as A and B, products with the corresponding combination of A and
     * B are returned. Also included are the ANY products.
     * 
     * @param baseCodes The set of base codes to get the corresponding DocProduct set for
     * @return The Set of corresponding DocProducts for the given set of baseCodes
     */
    public Set<DocProduct> getDocProductsForBaseCodes(Set<String> baseCodes) {
        // Global products are always included, even for an empty baseCodes set.
        Set<DocProduct> products = new HashSet<>(fGlobalProducts);
        for (String baseCode : baseCodes) {
            List<DocProduct> baseCodeProducts = fSimpleMappings.get(baseCode);
            if (baseCodeProducts != null) {
                products.addAll(baseCodeProducts);
            }
        }
        
        for (MultiBaseCodeMapping multiMapping : fMultiMappings) {
            if (multiMapping.accept(baseCodes)) {
                products.add(multiMapping.getProduct());
            }
        }
        
        return Collections.unmodifiableSet(products);
    }

    public String getBaseCode(DocProduct prod) {
        String reqString = getProductRequirementsString(prod);
        // Returns the first base code of the stored string, for example "SPO|XYZ" gives "SPO". A
        // product with no entry gives null, and a blank stored string gives "".
        return (reqString == null) ? null : reqString.trim().split("\\W")[0];
    }
    
    /**
     * Adds the product base code mapping. A null or empty baseCodeMappingString is
     * added as a global base code mapping.
     * @param product The product to associate the base codes with that are defined by
     *  the baseCodeMappingString
     * @param baseCodeMappingString The mapping string denoting the mapping between the
     *  base codes and the product
     */
    public void addProduct(DocProduct product, String baseCodeMappingString) {
        if (baseCodeMappingString == null || baseCodeMappingString.trim().length() == 0) {
            addBaseCodeMapping(product);
            // The original string is stored even for global products, so a later lookup can return
            // null or a blank string as given.
            fRequirementStrings.put(product.getShortName(), baseCodeMappingString);
            return;
        }
        
        //baseCodeMappingString e.g. "SPO|BLAHBLAH"
        String[] ors = baseCodeMappingString.split("\\|");
        for (String or : ors) {
            String[] ands = or.trim().split("\\W");
            addBaseCodeMapping(product, ands);
        }
        // This is keyed by short name, so a second call for the same short name replaces the
        // string while its mappings accumulate.
        fRequirementStrings.put(product.getShortName(), baseCodeMappingString);
    }
    
    private void addBaseCodeMapping(DocProduct product, String... baseCodes) {
        // No base codes means global product
        if (baseCodes.length == 0) {
            fGlobalProducts.add(product);
        } else if (baseCodes.length == 1) {
            addSimpleBaseCodeMapping(product, baseCodes[0]);
        } else {
            addMultipleBaseCodeMapping(product, baseCodes);
        }
    }
    
    private void addSimpleBaseCodeMapping(DocProduct product, String baseCode) {
        List<DocProduct> products = fSimpleMappings.get(baseCode);
        if (products == null) {
            products = new LinkedList<>();
            fSimpleMappings.put(baseCode, products);
        }
        products.add(product);
    }
    
    private void addMultipleBaseCodeMapping(DocProduct product, String... baseCodes) {
        fMultiMappings.add(new MultiBaseCodeMapping(product, baseCodes));
    }
    
    static class MultiBaseCodeMapping {

        private final DocProduct fProduct;
        private final List<String> fBaseCodes;

        private MultiBaseCodeMapping(DocProduct product, String... baseCodes) {
            fProduct = product;
            fBaseCodes = Arrays.asList(baseCodes);
        }

        private boolean accept(Set<String> userBaseCodes) {
            // Requirement is all base codes specified are required.
            return userBaseCodes.containsAll(fBaseCodes);
        }

        DocProduct getProduct() {
            return fProduct;
        }

        List<String> getBaseCodes() {
            return Collections.unmodifiableList(fBaseCodes);
        }
    }

    public String getProductRequirementsString(DocProduct product) {
        return fRequirementStrings.get(product.getShortName());
    }

    public List<DocProduct> getGlobalProducts() {
        return Collections.unmodifiableList(fGlobalProducts);
    }

    public Map<String, List<DocProduct>> getSimpleMappings() {
        return Collections.unmodifiableMap(fSimpleMappings);
    }

    public List<MultiBaseCodeMapping> getMultiBaseCodeMappings() {
        return Collections.unmodifiableList(fMultiMappings);
    }

    /**
     * A product mapped under several alternatives appears once per mapping, so the list can hold
     * duplicates.
     */
    public Collection<DocProduct> getAllKnownProducts() {
        List<DocProduct> products = new LinkedList<>();
        products.addAll(getGlobalProducts());
        for (List<DocProduct> simple : getSimpleMappings().values()) {
            products.addAll(simple);
        }

        for (MultiBaseCodeMapping multi : getMultiBaseCodeMappings()) {
            products.add(multi.getProduct());
        }

        return products;
    }
}
