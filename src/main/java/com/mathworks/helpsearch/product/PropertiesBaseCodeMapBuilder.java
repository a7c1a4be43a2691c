/*
 * Supplies base-code requirement strings from a Properties source keyed by product short name, and
 * registers every product of a documentation set in that set's base code map. The stream, reader
 * and file constructors load the properties once; the Properties constructor keeps the given
 * object as it is.
 */
package com.mathworks.helpsearch.product;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;

public class PropertiesBaseCodeMapBuilder implements BaseCodeMapBuilder {

    private final Properties fBaseCodeProperties;
    
    public PropertiesBaseCodeMapBuilder(InputStream inputStream) throws IOException {
        fBaseCodeProperties = new Properties();
        fBaseCodeProperties.load(inputStream);
    }
    
    public PropertiesBaseCodeMapBuilder(Reader reader) throws IOException {
        fBaseCodeProperties = new Properties();
        fBaseCodeProperties.load(reader);
    }
    
    public PropertiesBaseCodeMapBuilder(File file) throws IOException {
        this(new FileReader(file));
    }
    
    public PropertiesBaseCodeMapBuilder(Properties props) {
        fBaseCodeProperties = props;
    }
    
    /** 
     * Populates a ProductBaseCodeMap by looking up possible base codes for a given product
     * from Properties
     * @param docSet The documentation set to populate with base codes
     */
    @Override
    public void populateBaseCodeMap(DocumentationSet docSet) {
        for (DocProduct product : docSet.getAllProducts()) {
            String key = product.getShortName();
            if (fBaseCodeProperties.containsKey(key)) {
                String baseCodeString = fBaseCodeProperties.getProperty(key);
                // getProperty returns null for a present key whose value is not a String, so that
                // case is passed as an empty string. Both that and the null for an absent key make
                // addProduct register the product as global.
                docSet.getBaseCodeMap().addProduct(product, (baseCodeString == null) ? "" : baseCodeString);
            } else {
                docSet.getBaseCodeMap().addProduct(product, null);
            }
        }
    }

}
