/*
 * Holds the products and custom toolboxes of one documentation set in two insertion-ordered maps.
 * Each item is stored under several keys so that it can be found by any of its names. The builder
 * fills the maps through the package-private add methods, lookups go straight to the maps, and the
 * list methods collapse repeated entries back to one per item. Format, language and base code map
 * are fixed at creation.
 */
package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleDocumentationSet implements DocumentationSet {

    private final ContentFormat fFormat;
    private final DocLanguage fLanguage;
    private final ProductBaseCodeMap fBaseCodeMap;
    
    /**
     * Short name, display name and every alternate short name all map to the same product, so one
     * product usually fills several entries.
     */
    private final Map<String, DocProduct> fProductsMap;
    /**
     * The unique id and every alternate id map to the same toolbox.
     */
    private final Map<String, DocCustomToolbox> fCustomToolboxMap;
    
    protected SimpleDocumentationSet(final ContentFormat format, 
            final DocLanguage language) {
        fProductsMap = new LinkedHashMap<String, DocProduct>();       
        fCustomToolboxMap = new LinkedHashMap<String, DocCustomToolbox>();
        fFormat = format;
        fLanguage = language;        
        fBaseCodeMap = new ProductBaseCodeMap();
    }
    
    @Override
    public List<DocProduct> getAllProducts() {        
        // The LinkedHashSet drops repeated values and keeps first-insertion order. For example, a
        // product stored under "a", "A Product" and "a2" is listed once, at the position of its
        // first key.
        final Set<DocProduct> set = new LinkedHashSet<DocProduct>(fProductsMap.values());
        return new ArrayList<DocProduct>(set);
    }
    
    @Override
    public List<DocCustomToolbox> getAllCustomToolboxes() {
        final Set<DocCustomToolbox> set = new LinkedHashSet<DocCustomToolbox>(fCustomToolboxMap.values());
        return new ArrayList<DocCustomToolbox>(set);
    }

    @Override
    public List<DocSetItem> getAllTopLevelDocSetItems() {
        // Products always come before custom toolboxes in the result.
        final List<DocSetItem> items = new ArrayList<DocSetItem>();
        items.addAll(getAllProducts());
        items.addAll(getAllCustomToolboxes());
        return items;
    }

    public DocProduct getProductByFullName(final String fullName) {
        // Uses the same map as the short-name lookup because display names are stored as keys too,
        // so any of a product's names works in either method.
        return fProductsMap.get(fullName);
    }
    
    @Override
    public DocProduct getProductByShortName(final String shortName) {
        return fProductsMap.get(shortName);
    }
    
    @Override
    public DocCustomToolbox getCustomToolboxByUniqueId(final String uniqueId) {
        return fCustomToolboxMap.get(uniqueId);
    }

    @Override
    public DocSetItem getDocSetItemByShortName(final String shortName) {
        // Lookup order is product names, then custom toolbox ids, then the add-ons of each
        // product, and the first hit wins. A name shared by a product and an add-on therefore
        // resolves to the product.
        DocSetItem item = getProductByShortName(shortName);
        if(item == null){
            item = getCustomToolboxByUniqueId(shortName);
        }
        if(item == null){
            // Map values repeat a product once per key it is stored under, so a product may be
            // asked more than once. The loop stops at the first add-on found, and null is returned
            // when nothing matches.
            Iterator<DocProduct> products = fProductsMap.values().iterator();
            while(products.hasNext() && item == null){
                DocProduct product = products.next();
                item = product.getAddOnByShortName(shortName);
            }
        }        
        return item;
    }

    @Override
    public ContentFormat getFormat() {
        return fFormat;
    }
    
    @Override
    public DocLanguage getLanguage() {
        return fLanguage;
    }
    
    @Override
    public ProductBaseCodeMap getBaseCodeMap() {
      return fBaseCodeMap;
    }
    
    void addToProductMap(final DocProduct product) {
        // put overwrites, so a key already used by an earlier product now points to this one.
        fProductsMap.put(product.getShortName(), product);
        fProductsMap.put(product.getDisplayName(), product);

        // Alternate names must be set on the product before it is added, because names added
        // afterwards are never indexed here.
        final Collection<String> altShortNames = product.getAlternateShortNames();
        if (altShortNames != null) {
            for (final String altShortName : altShortNames) {
                fProductsMap.put(altShortName, product);
            }
        }
    }    
    
    void addToCustomToolboxMap(final DocCustomToolbox customToolbox) {
        // Later toolboxes with the same id or alternate id take over that key, as with products.
        fCustomToolboxMap.put(customToolbox.getUniqueId(), customToolbox);
        final Collection<String> alternateIds = customToolbox.getAlternateShortNames();
        if(alternateIds != null){
            for(String alternateId : alternateIds){
                fCustomToolboxMap.put(alternateId, customToolbox);
            }
        }
    }
    
}
