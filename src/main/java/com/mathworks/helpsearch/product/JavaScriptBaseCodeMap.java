/*
 * Turns a ProductBaseCodeMap into a JavaScript file that defines a BaseCodeMap constructor and
 * page functions for filtering documentation by product. The constructor's global, simple and
 * multi fields are literals built from the map's global products, single-base-code mappings and
 * multi-base-code mappings, each listed by product short name. The page functions read base codes
 * and add-ons from the MW_Doc_Template cookie, resolve the codes to short names through
 * BaseCodeMap, and pass the results to handleSelectedProducts and handleSelectedAddOns. main
 * builds a documentation set from docset.xml and basecodes.properties and writes the script as
 * basecodes.js.
 */
package com.mathworks.helpsearch.product;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.RelativeHelpLocation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JavaScriptBaseCodeMap {
    private final ProductBaseCodeMap fBaseCodeMap;

    private static final String CONSTRUCTOR = "function BaseCodeMap() {\n";
    private static final String VAR_ASSIGNMENT = "    this.";
    private static final String CLOSE_BRACE = "}";

    public JavaScriptBaseCodeMap(ProductBaseCodeMap baseCodeMap) {
        fBaseCodeMap = baseCodeMap;
    }
    
    /**
     * Takes a File argument where the file named basecodes.js will be written
     * out. If the file is a directory, the file basecodes.js will be written
     * in that directory. An existing file is deleted and written anew.
     * @param location The File or directory location where basecodes.js will be
     *  written to
     */
    public void writeJsFile(File location) throws IOException {
        location = prepareJsFile(location);
        String script = getBaseCodeMapFunction();
        try (FileWriter writer = new FileWriter(location)) {
            writer.write(script);
        }
    }

    private File prepareJsFile(File location) {
        // Only an existing directory gets basecodes.js appended; a path that does not exist yet is
        // used as the file name itself.
        if (location.exists() && location.isDirectory()) {
            location = new File(location, "basecodes.js");
        }
        
        // An existing file is removed before writing; FileWriter then creates it anew.
        if (location.exists()) {
            location.delete();
        }
        
        return location;
    }
    
    /**
     * Emits the constructor with its three data fields and the nested getProductShortNames method,
     * then the top-level helper functions separated by blank lines. getProductShortNames must stay
     * inside the constructor because it reads this.global, this.simple and this.multi.
     */
    public String getBaseCodeMapFunction() {
        StringBuilder js = new StringBuilder(CONSTRUCTOR);
        js.append(VAR_ASSIGNMENT).append("global = ").append(getGlobalProductsArray()).append(";\n");
        js.append(VAR_ASSIGNMENT).append("simple = ").append(getSimpleMap()).append(";\n");
        js.append(VAR_ASSIGNMENT).append("multi = ").append(getMultiProductMap()).append(";\n\n");
        js.append(createProductShortNamesFunction()).append("\n");
        js.append(CLOSE_BRACE).append("\n\n");
        js.append(createContainsAllFunction());
        js.append("\n\n");
        js.append(createSetVisibilityFunction());
        js.append("\n\n");
        js.append(createGetProductDataFromCookieFunction());
        js.append("\n\n");
        js.append(createHandleProductsFunction());
        js.append("\n\n");
        js.append(createHandleAddOnsFunction());
        return js.toString();
    }
    
    private String getGlobalProductsArray() {
        List<DocProduct> globalProducts = fBaseCodeMap.getGlobalProducts();
        if (globalProducts == null || globalProducts.isEmpty()) {
            return "[]";
        } else {
            return getProductsArray(globalProducts);
        }
    }
    
    /**
     * Builds an object literal keyed by base code whose values are arrays of short names, so A
     * mapped to products x and y gives {"A":["x","y"],"3p":["3p"]} apart from newlines and
     * indentation. Each real entry ends with a comma, and the fixed 3p entry appended last closes
     * that sequence; with no mappings the result is {} and has no 3p entry.
     */
    private String getSimpleMap() {
        Map<String,List<DocProduct>> simpleMappings = fBaseCodeMap.getSimpleMappings();
        if (simpleMappings == null || simpleMappings.isEmpty()) {
            return "{}";
        } else {
            StringBuilder jsObject = new StringBuilder("{");
            String indent = "\n        \"";
            for (Map.Entry<String,List<DocProduct>> entry : simpleMappings.entrySet()) {
                jsObject.append(indent).append(entry.getKey()).append("\":");
                jsObject.append(getProductsArray(entry.getValue())).append(',');
            }
            // Add a 3rd party entry so we can be sure it is always defined in JS
            jsObject.append(indent).append("3p\":[\"3p\"]");
            jsObject.append("\n    }");
            return jsObject.toString();
        }
    }
    
    /**
     * Builds an object literal keyed by each multi-mapped product's short name, whose value lists
     * the base codes that product needs together; product z requiring A and B gives "z":["A","B"].
     */
    private String getMultiProductMap() {
        List<ProductBaseCodeMap.MultiBaseCodeMapping> multiMappings = fBaseCodeMap.getMultiBaseCodeMappings();
        if (multiMappings == null || multiMappings.isEmpty()) {
            return "{}";
        } else {
            StringBuilder jsObject = new StringBuilder("{");
            for (ProductBaseCodeMap.MultiBaseCodeMapping mapping : multiMappings) {
                jsObject.append("\n        ").append(getMultiProductMapEntry(mapping)).append(',');
            }
            // The list is non-empty here, so the last character is always the comma after the
            // final entry.
            jsObject.deleteCharAt(jsObject.length()-1);
            jsObject.append("\n    }");
            return jsObject.toString();
        }
    }
    
    private static String getMultiProductMapEntry(ProductBaseCodeMap.MultiBaseCodeMapping mapping) {
        StringBuilder jsMapping = new StringBuilder("\"");
        jsMapping.append(mapping.getProduct().getShortName()).append("\":");
        jsMapping.append(toJavaScriptArray(mapping.getBaseCodes()));
        return jsMapping.toString();
    }
    
    private static String getProductsArray(List<DocProduct> products) {
        List<String> shortNames = new LinkedList<>();
        for (DocProduct product : products) {
            shortNames.add(product.getShortName());
        }

        return toJavaScriptArray(shortNames);
    }
    
    /**
     * Each value is prefixed with a comma and quoted, then the leading comma is overwritten with
     * the opening bracket: for a and b, ,"a","b" becomes ,"a","b"] and then ["a","b"].
     */
    private static String toJavaScriptArray(List<String> values) {
        StringBuilder jsArray = new StringBuilder();
        for (String entry : values) {
            jsArray.append(",\"").append(entry).append('"');
        }
        jsArray.append(']');
        jsArray.setCharAt(0, '[');
        return jsArray.toString();
    }

    /**
     * args[0] is the help directory that receives basecodes.js; the optional args[1] is the
     * directory holding basecodes.properties and docset.xml, and defaults to args[0].
     */
    public static void main(String[] args) {
        final String helpDir = args[0];
        final String docSetDir = args.length > 1 ? args[1] : helpDir;
        File baseCodesFile = new File(docSetDir, "basecodes.properties");
        try {
            final BaseCodeMapBuilder mapBuilder = new PropertiesBaseCodeMapBuilder(baseCodesFile);
            // Reads docset.xml from the chosen directory, uses an English doc-center builder
            // whatever format is requested, and creates SimpleDocProduct instances carrying their
            // alternate short names.
            DocSetParser parser = new DocSetParser(mapBuilder) {
                @Override
                protected File getDocSetConfigFile() {
                    return new File(docSetDir, "docset.xml");
                }
                
                @Override
                protected SimpleDocumentationSetBuilder getDocSetBuilder(ContentFormat format) {
                    return SimpleDocumentationSetBuilder.create(ContentFormat.DOC_CENTER_DOC, DocLanguage.ENGLISH);
                }

                @Override
                protected DocProduct createNewProduct(DocumentationSet docSet, String shortName, String displayName,
                                                      String helpLoc, String... altShortNames) {
                    SimpleDocProduct product = new SimpleDocProduct(docSet, shortName, displayName, new RelativeHelpLocation(helpLoc));
                    product.addAlternateShortNames(Arrays.asList(altShortNames));
                    return product;
                }
            };
            
            DocumentationSet docSet = parser.getDocSet();
            JavaScriptBaseCodeMap jsMap = new JavaScriptBaseCodeMap(docSet.getBaseCodeMap());
            jsMap.writeJsFile(new File(helpDir));
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
    
    /**
     * Starts from the global short names, appends the simple-map entry for each user base code,
     * then adds each multi key whose codes all appear among the user's codes. With global [g],
     * simple A to [x] and B to [y], and multi z to [A,B], the codes [A,B] give [g,x,y,z].
     */
    private static String createProductShortNamesFunction() {
        return "    this.getProductShortNames = function(baseCodes) {\n"+
               "        var shortNames = this.global;\n"+
               "        for (var i = 0; i < baseCodes.length; i++) {\n"+
               "            shortNames = shortNames.concat(this.simple[baseCodes[i]]);\n"+
               "        }\n"+
               "        for (key in this.multi) {\n"+
               "            if (containsAll(baseCodes,this.multi[key])) {\n"+
               "                shortNames.push(key);\n"+
               "            }\n"+
               "        }\n"+
               "        return shortNames;\n"+
               "    }";
    }
    
    /**
     * Returns true only when every element of toFind occurs in baseCodes, using jQuery's
     * $.inArray, so the page must load jQuery first; an empty toFind gives true.
     */
    private static String createContainsAllFunction() {
        return "function containsAll(baseCodes, toFind) {\n"+
               "    for (var i = 0; i < toFind.length; i++) {\n"+
               "        if ($.inArray(toFind[i], baseCodes) == -1) {\n"+
               "            return false;\n"+
               "        }\n"+
               "    }\n"+
               "    return true;\n"+
               "}";
    }
    
    /**
     * Calls handleProducts and handleAddOns once each, passing null to either one when the cookie
     * is missing or lacks that field.
     */
    private static String createSetVisibilityFunction() {
        return "function setVisibility() {\n"+
               "    var cookieData = getProductDataFromCookie();\n"+
               "    if (cookieData == null || cookieData.length == 0) {\n"+
               "        handleProducts(null);\n"+
               "        handleAddOns(null);\n"+
               "        return;\n"+
               "    }\n"+
               "    var baseCodes = cookieData[0];\n"+
               "    handleProducts(baseCodes);\n"+
               "    if (cookieData.length > 1) {\n"+
               "        var addOns = cookieData[1];\n"+
               "        handleAddOns(addOns);\n"+
               "    } else {\n"+
               "        handleAddOns(null);\n"+
               "    }\n"+
               "}";
    }
    
    /**
     * A cookie value w||A,B||v||C splits into four parts and returns [["A","B"],["C"]]; w||A,B
     * returns [["A","B"]]; a value with no || separator, or no MW_Doc_Template cookie at all,
     * returns null.
     */
    private static String createGetProductDataFromCookieFunction() {
        // The cookie value is split on "||": the second field holds the base codes,
        // the fourth field, if present, holds the add-ons
        return "function getProductDataFromCookie() {\n"+
               "    var cookieRegexp = /MW_Doc_Template=\"?([^;\"]*)/;\n"+
               "    var cookies = document.cookie;\n"+
               "    var matches = cookieRegexp.exec(cookies);\n"+
               "    if (matches != null && matches.length > 0) {\n"+
               "        var docCookie = matches[1];\n"+
               "        var parts = docCookie.split(/\\|\\|/);\n"+
               "        if (parts.length > 3) {\n"+
               "            return [parts[1].split(/\\W+/), parts[3].split(/\\W+/)];\n"+
               "        } else if (parts.length > 1) {\n"+
               "            return [parts[1].split(/\\W+/)];\n"+
               "        } else {\n"+
               "            return null;\n"+
               "        }\n"+
               "    } else {\n"+
               "        return null;\n"+
               "    }\n"+
               "}";
    }
   
    /**
     * An empty cookie field splits into a single empty string, so that case is handled like null
     * or an empty array and clears the selection; other codes are resolved to short names through
     * a new BaseCodeMap.
     */
    private static String createHandleProductsFunction() {
        return "function handleProducts(baseCodes) {\n"+    
               "    if (baseCodes == null || baseCodes.length == 0 || (baseCodes.length == 1 && baseCodes[0].length == 0)) {\n"+
               "        handleSelectedProducts(null);\n"+
               "    } else {\n"+
               "        var shortNames = new BaseCodeMap().getProductShortNames(baseCodes);\n"+
               "        handleSelectedProducts(shortNames);\n"+
               "    }\n"+
               "}";
    }
    
    /**
     * Applies the same emptiness rule as handleProducts, but passes the add-on codes on unchanged,
     * with no map lookup.
     */
    private static String createHandleAddOnsFunction() {
        return "function handleAddOns(addOns) {\n"+
               "    if (addOns == null || addOns.length == 0 || (addOns.length == 1 && addOns[0].length == 0)) {\n"+
               "        handleSelectedAddOns(null);\n"+
               "    } else {\n"+
               "        handleSelectedAddOns(addOns);\n"+
               "    }\n"+
               "}";
    }
}
