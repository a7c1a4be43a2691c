/*
 * Reads a documentation set from a directory on disk. The base DocSetParser parses docset.xml from
 * that directory, while basecodes.properties feeds the base-code map builder. Each product created
 * gets a location relative to its base code key, and all products go into one
 * SimpleDocumentationSetBuilder that is reused for every content format. getDocSet falls back to
 * the builder's own result when the base parser returns none.
 */
package com.mathworks.help.helpui;

import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.RelativeHelpLocation;
import com.mathworks.helpsearch.product.BaseCodeMapBuilder;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetParser;
import com.mathworks.helpsearch.product.DocumentationSetBuilder;
import com.mathworks.helpsearch.product.SimpleDocProduct;
import com.mathworks.helpsearch.product.SimpleDocumentationSet;
import com.mathworks.helpsearch.product.SimpleDocumentationSetBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Doc set parser for a documentation set stored in the file system.
 */
public class LocalDocSetParser extends DocSetParser<SimpleDocumentationSet>
{
    private static final String PROPERTIES_FILE_NAME = "basecodes.properties";
    private static final String DOCSET_FILE_NAME = "docset.xml";

    /**
     * Directory that holds both docset.xml and basecodes.properties.
     */
    private final File fDocSetDir;
    /**
     * Returned for every content format by getDocSetBuilder, so products of any format collect
     * into this single set.
     */
    private final SimpleDocumentationSetBuilder<SimpleDocumentationSet> fDocumentationSetBuilder;

    public LocalDocSetParser(final File docSetDir,
                             final SimpleDocumentationSetBuilder<SimpleDocumentationSet> documentationSetBuilder)
    {
        // The base-code builder comes from a static helper because super must run before the
        // fields are assigned; if the properties file cannot be read, null is passed.
        super(getBaseCodeMapBuilder(docSetDir));
        fDocSetDir = docSetDir;
        fDocumentationSetBuilder = documentationSetBuilder;
    }

    public static LocalDocSetParser create(final String docSetDir, final DocLanguage language)
    {
        return create(new File(docSetDir), language);
    }

    public static LocalDocSetParser create(final File docSetDir, final DocLanguage language)
    {
        // Factory methods always use the DOC_CENTER_DOC content format with the caller's language.
        return new LocalDocSetParser(docSetDir, SimpleDocumentationSetBuilder.create(ContentFormat.DOC_CENTER_DOC, language));
    }

    private static BaseCodeMapBuilder getBaseCodeMapBuilder(final File docSetDir_)
    {
        try{
            // The MWBaseCodeMapBuilder constructor declares IOException, which is turned into a
            // null return here.
            return new MWBaseCodeMapBuilder(new File(docSetDir_, PROPERTIES_FILE_NAME));
        }catch (IOException ex){
            return null;
        }
    }

    @Override
    public SimpleDocumentationSet getDocSet()
    {
        final SimpleDocumentationSet docSet = super.getDocSet();
        // When the base parser has produced no set, the builder's current state is converted to a
        // set.
        return docSet == null ? fDocumentationSetBuilder.toDocumentationSet() : docSet;
    }

    @Override
    protected File getDocSetConfigFile()
    {
        return new File(fDocSetDir, DOCSET_FILE_NAME);
    }

    @Override
    protected DocumentationSetBuilder<SimpleDocumentationSet> getDocSetBuilder(ContentFormat format)
    {
        // The format argument is ignored.
        return fDocumentationSetBuilder;
    }

    @Override
    protected DocProduct createNewProduct(SimpleDocumentationSet documentationSet, String productName, String productShortName, String baseCodeKey, String... alternateShortNames)
    {
        // The product's help location is relative, keyed by its base code.
        final RelativeHelpLocation location = new RelativeHelpLocation(baseCodeKey);
        final SimpleDocProduct product = new SimpleDocProduct(documentationSet, productName, productShortName, location);
        // Alternate short names come from the varargs; with none passed, an empty list is added.
        product.addAlternateShortNames(Arrays.<String>asList(alternateShortNames));
        return product;
    }
}
