/*
 * Command-line entry point and concrete indexer for a single Doc Center product or add-on. main
 * parses key=value arguments, checks docroot and helploc, reads the item's properties from the
 * help location, resolves the language, builds a DocSetItem and then runs index(). The indexer is
 * the Doc Center indexer for the doc set's search language, and a LoggingIndexObserver is attached
 * to the page iterator.
 */
package com.mathworks.help.helpui.search.index;

import com.mathworks.help.helpui.DocSetItemProperties;
import com.mathworks.help.helpui.HelpBrowserUtils;
import com.mathworks.helpsearch.ContentFormat;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.RelativeHelpLocation;
import com.mathworks.helpsearch.index.DocSearchIndexDocumentIterator;
import com.mathworks.helpsearch.index.IndexUtils;
import com.mathworks.helpsearch.index.IndexerConfig;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSupportPackage;
import com.mathworks.helpsearch.product.SimpleDocProduct;
import com.mathworks.helpsearch.product.SimpleDocumentationSet;
import com.mathworks.helpsearch.product.SimpleDocumentationSetBuilder;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchField;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DocCenterProductIndexer extends AbstractIndexer
{
    public static void main(String[] args) throws IOException
    {
        // Keys are matched without regard to case, and a leading '-' is allowed, so "-DocRoot=/x"
        // is read as "docroot".
        Map<String, String> inputs = parseInputs(args);
        String docRootPath = inputs.get("docroot");
        String helpLocStr = inputs.get("helploc");
        boolean webdoc = resolveBooleanInput(inputs.get("webdoc"));
        // A missing docroot is left null here so that validateRequiredFields can report it with
        // the usage text.
        File docRoot = docRootPath == null ? null : new File(docRootPath);
        validateRequiredFields(helpLocStr, docRoot);
        // From here on, helpLoc is a '/'-separated path relative to docRoot.
        String helpLoc = validateHelpLocation(docRoot, helpLocStr);
        DocSetItemProperties props = new DocSetItemProperties(docRoot, helpLoc);
        DocLanguage lang = resolveDocLanguage(inputs.get("language"));
        DocSetItem docSetItem = buildDocSetItem(props, helpLoc, lang);

        new DocCenterProductIndexer(docRoot, docSetItem, webdoc).index();
    }

    /**
     * Tries three things in order. A blank value gives the default. Otherwise the value is tried
     * as a DocLanguage constant name in any case, so "japanese" matches JAPANESE. Anything else is
     * parsed as a locale and mapped through HelpBrowserUtils.
     */
    public static DocLanguage resolveDocLanguage(String foo)
    {
        if (foo == null || foo.trim().isEmpty()) {
            //Presumably might be present but empty
            return DocLanguage.getDefault();
        }
        DocLanguage docLanguage;
        try {
            docLanguage = DocLanguage.valueOf(foo.toUpperCase(Locale.ENGLISH));
            if (docLanguage != null) {
                return docLanguage;
            }
        } catch (Exception e) {
            // Not a DocLanguage name; try it as a locale below
        }
        // toLocale gives null only when parsing throws, for example on "_", which splits into no
        // pieces. Any other text, such as "xx", becomes a Locale and goes to the mapping.
        Locale locale = toLocale(foo);
        if (locale == null) {
            // Presumably a bad argument. Yield to getDefault as best effort.
            return DocLanguage.getDefault();
        } else {
            return HelpBrowserUtils.getDocLanguageForLocale(locale);
        }
    }

    private static boolean resolveBooleanInput(String s)
    {
        // Matching ignores surrounding spaces and case, so " Yes " is true. Any other value, such
        // as "on", is false.
        final String [] valords = {"true", "t", "1", "yes", "y"};
        Set<String> posVals =  new HashSet<String>(Arrays.asList(valords));
        if (s != null) {
            return posVals.contains((s.trim().toLowerCase(Locale.ENGLISH)));
        }
        // Must be present to be true.
        return false;
    }

    // "es" -> Locale("es")
    // "ES" -> Locale("es")
    // "en_US" -> Locale("en", "US")
    // "en_us" -> Locale("en", "US")
    private static Locale toLocale(String s)
    {
        // Only the first two pieces are used, so "en_US_POSIX" gives Locale("en", "US") and the
        // rest is dropped.
        final String [] pieces = s.split("_");
        Locale locale;
        try {
            final String language = pieces[0].toLowerCase(Locale.ENGLISH);
            if (pieces.length > 1) {
                final String country = pieces[1].toUpperCase(Locale.ENGLISH);
                locale =  new Locale(language, country);
            } else {
                locale = new Locale(language);
            }
        } catch (Exception e) {
            locale = null;
        }
        return locale;
    }

    private static DocSetItem buildDocSetItem(DocSetItemProperties

                                                      props, String helpLoc, DocLanguage docLanguage)
    {
        SimpleDocumentationSet docSet = SimpleDocumentationSetBuilder.create(ContentFormat.DOC_CENTER_DOC, docLanguage).toDocumentationSet();
        HelpLocation helpLocation = new RelativeHelpLocation(helpLoc);
        String baseProductShortName = props.getShortName();
        String productShortName = props.getBaseProductShortName();
        // An empty getBaseProductShortName marks a standalone product whose short name is used for
        // both of its names. Otherwise the item becomes a DocSupportPackage under a base product
        // built from that name.
        if (productShortName.isEmpty()) {
            return new SimpleDocProduct(docSet, baseProductShortName, baseProductShortName, helpLocation);
        } else {
            // The base product gets no help location; only the add-on carries the directory being
            // indexed.
            SimpleDocProduct base = new SimpleDocProduct(docSet, productShortName, productShortName, (HelpLocation) null);
            String addonShortName = props.getDisplayName();
            String legalName = props.getLegalName();
            DocSupportPackage addon = new DocSupportPackage(docSet, baseProductShortName, addonShortName, legalName, helpLocation, base);
            // The add-on is registered with its base before it is returned, so the base product
            // knows about it.
            base.addDocAddOn(addon);
            return addon;
        }
    }

    private static Map<String, String> parseInputs(String[] args)
    {
        Map<String, String> inputs = new HashMap<String, String>();
        for (String arg : args) {
            // Only arguments with exactly one '=' and a non-empty value are kept. "a=b=c", "key="
            // and bare words are dropped without notice, and a repeated key keeps its last value.
            String[] resolvedInputs = arg.split("=");
            if (resolvedInputs.length == 2) {
                String foo = resolvedInputs[0];
                if (foo.startsWith("-")) {
                    foo = foo.substring(1);
                }
                inputs.put(foo.toLowerCase(Locale.ENGLISH), resolvedInputs[1]);
            }
        }
        return inputs;
    }

    private static void validateRequiredFields(String loc, File docroot)
    {
        // This checks only that the paths are present and docroot exists; validateHelpLocation
        // checks that they are directories.
        if (loc == null || docroot == null || !docroot.exists()) {
            StringBuilder b = new StringBuilder("Usage:\n");
            b.append("\tjava com.mathworks.help.helpui.search.index.DocCenterProductIndexer")
                    .append(" docroot=<docroot> ")
                    .append("helploc=<helploc> [language=<language>] [webdoc=<boolean>]\n")
                    .append("\tThe docroot argument must be a valid directory, and the help location must be a relative path to a directory under docroot.\n")
                    .append("\tThe help location directory should contain a doccenter.properties file.\n")
                    .append("\tExamples of valid language arguments include ENGLISH, JAPANESE, EN, JA, en, ja, en_US, ja_JP, etc.");
            throw new IllegalArgumentException(b.toString());
        }
    }

    private static String validateHelpLocation(File docRoot, String loc)
    {
        if (!docRoot.exists() || !docRoot.isDirectory()) {
            throw new IllegalArgumentException(docRoot.getAbsolutePath() + " appears to be an invalid doc root");
        } else {
            // loc is first tried as given (absolute, or relative to the working directory) and
            // only then under docRoot.
            File helpLoc = new File(loc);
            if (!helpLoc.exists() || !helpLoc.isDirectory()) {
                helpLoc = new File(docRoot, loc);
            }

            if (helpLoc.exists() && helpLoc.isDirectory()) {
                return getRelativeHelpLoc(docRoot, helpLoc);
            } else {
                throw new IllegalArgumentException(loc + " appears to be an invalid help location");
            }
        }
    }

    private static String getRelativeHelpLoc(File docRoot, File loc)
    {
        StringBuilder resultBuilder = new StringBuilder();

        // Walks up the parents, adding each name at the front, until it reaches docRoot. For
        // example, docRoot /d and loc /d/a/b give "a/b". File.equals compares path text, so if loc
        // and docRoot are written in different forms (absolute and relative), they never match and
        // the walk runs to the top of loc's path.
        for (File f = loc; f != null && !f.equals(docRoot); f = f.getParentFile()) {
            if (resultBuilder.length() > 0) {
                resultBuilder.insert(0, '/');
            }

            resultBuilder.insert(0, f.getName());
        }

        return resultBuilder.toString();
    }

    public DocCenterProductIndexer(File docRoot, DocSetItem docSetItem, boolean webDoc)
    {
        super(docRoot, docSetItem, webDoc);
    }

    @Override
    protected Indexer getIndexer(IndexerConfig config) throws IOException
    {
        // The search language comes from the language of the doc set built in buildDocSetItem.
        return IndexUtils.createDocCenterIndexer(this.getProduct().getDocSet().getLanguage().getSearchLanguage(), config, true);
    }

    @Override
    protected void afterIteratorCreated(DocSearchIndexDocumentIterator<SearchField> iterator)
    {
        // Adds logging to the page iterator, alongside the example observer that the base class
        // adds after this call.
        iterator.addObserver(new LoggingIndexObserver());
    }
}
