/*
 * Gathers the search index directories for one documentation set and language, and records which
 * doc set items have no index. The static create method is the only way to build an instance. It
 * first adds the main index found under the doc root, then resolves a help directory for each
 * custom toolbox and product add-on and looks for that item's index inside it. Found directories
 * and index-less items build up in two fields, which the getters expose read-only.
 */
package com.mathworks.help.helpui;

import com.mathworks.help.helpui.addon.InProductDocAddOn;
import com.mathworks.helpsearch.DocLanguage;
import com.mathworks.helpsearch.FileHelpPathBuilder;
import com.mathworks.helpsearch.HelpLocation;
import com.mathworks.helpsearch.HelpPathBuilder;
import com.mathworks.helpsearch.SearchConfig;
import com.mathworks.helpsearch.product.DocAddOn;
import com.mathworks.helpsearch.product.DocCustomToolbox;
import com.mathworks.helpsearch.product.DocProduct;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemType;
import com.mathworks.helpsearch.product.DocSetItemVisitor;
import com.mathworks.helpsearch.product.DocumentationSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HelpBrowserSearchConfig implements SearchConfig {

    // Candidate names of the main search index, in order of preference.
    private static final String[] MAIN_SEARCH_INDEX_NAMES = { "helpsearch-v2", // This is the default index.
            "helpsearch",
    };

    //The product doc's search index is "helpsearch-v2";
    private static final String PRODUCT_SEARCH_INDEX_NAME = "helpsearch-v2";
    
    //The addon's search index has v1 index name "helpsearch".
    private static final String ADDON_INDEX_NAME = "helpsearch";
    
    //The custom toolbox doc's search index is "helpsearch-v3".
    public static final String CUSTOM_TOOLBOX_INDEX_NAME = "helpsearch-v3";

    /**
     * Filled in the order create finds them: the main index first, then item indexes in the
     * iteration order of a HashMap, which is not defined.
     */
    private final Collection<File> fAllSearchIndexes = new ArrayList<File>();
    /**
     * Holds one list per DocSetItemType. The constructor fills in an entry for every type, so
     * addMissingIndex always finds a list.
     */
    private final Map<DocSetItemType, Collection<DocSetItem>> fCustomToolboxesMissingIndexes = new EnumMap<DocSetItemType, Collection<DocSetItem>>(
            DocSetItemType.class);

    /**
     * Private so that instances come only from create, and the missing-index map is always fully
     * populated.
     */
    private HelpBrowserSearchConfig() {
        super();
        for (DocSetItemType type : DocSetItemType.values()) {
            Collection<DocSetItem> items = new ArrayList<DocSetItem>();
            fCustomToolboxesMissingIndexes.put(type, items);
        }
    }
    
    @Override
    public Collection<File> getIndexDirectories() {
        return Collections.unmodifiableCollection(fAllSearchIndexes);
    }
    
    @Override
    public Map<DocSetItemType, Collection<DocSetItem>> getDocSetItemsMissingIndexes() {
        return Collections.unmodifiableMap(fCustomToolboxesMissingIndexes);
    }

    private void addIndexDirectory(File indexDir) {
        fAllSearchIndexes.add(indexDir);
    }

    private void addMissingIndex(DocSetItem docSetItem) {
        // This never returns null, because the constructor put a list in the map for every enum
        // value.
        Collection<DocSetItem> docSetItems = fCustomToolboxesMissingIndexes.get(docSetItem.getDocSetItemType());
        docSetItems.add(docSetItem);
    }

    /**
     * Example: if the doc root holds only a helpsearch directory, findMainIndex skips
     * helpsearch-v2 and returns that directory. An add-on whose local search index directory
     * contains no helpsearch entry is then added to the ADD_ON missing list.
     */
    public static HelpBrowserSearchConfig create(File docRoot, DocumentationSet docSet, DocLanguage language) {
        HelpBrowserSearchConfig searchConfig = new HelpBrowserSearchConfig();
        
        File mainIndex = findMainIndex(docRoot, language);
        if (mainIndex != null) {
            searchConfig.addIndexDirectory(mainIndex);
        }
        
        Map<DocSetItem, File> docSetItemFullHelpDirs = getNonProductFullHelpDirs(docRoot, docSet);
        for (Map.Entry<DocSetItem, File> docSetItemFullHelpDirEntry : docSetItemFullHelpDirs.entrySet()) {
            DocSetItem docSetItem = docSetItemFullHelpDirEntry.getKey();
            File docSetItemFullHelpDir = docSetItemFullHelpDirEntry.getValue();
            File indexDir = findLocalIndex(docSetItemFullHelpDir, docSetItem.getDocSetItemType(), language);
            if (indexDir != null) {
                searchConfig.addIndexDirectory(indexDir);
            } else if (docSetItem.getDocSetItemType() != DocSetItemType.PRODUCT) {
                searchConfig.addMissingIndex(docSetItem);
            }
        }

        return searchConfig;
    }
    
    /**
     * Only items for which the visitor returns a directory become keys. An item that appears twice
     * maps to the same key, so the map still holds one entry for it.
     */
    private static Map<DocSetItem, File> getNonProductFullHelpDirs(File docRoot, DocumentationSet docSet) {
        Map<DocSetItem, File> docSetItemFullHelpDirs = new HashMap<DocSetItem, File>();
        DocSetItemVisitor<File> visitor = new SearchIndexDirectoryVisitor(docRoot);
        Collection<DocSetItem> docSetItems = getNonProductDocSetItems(docSet);
        for (DocSetItem docSetItem : docSetItems) {
            File fullHelpDir = docSetItem.accept(visitor);
            if (fullHelpDir != null) {
                docSetItemFullHelpDirs.put(docSetItem, fullHelpDir);
            }
        }
        return docSetItemFullHelpDirs;
    }
    
    /**
     * Maps each item to the directory searched for its index. Products map to null. Add-ons give
     * their local search index directory only when they are InProductDocAddOn instances. Custom
     * toolboxes resolve their help location against the doc root, or give null when they have
     * none.
     */
    private static class SearchIndexDirectoryVisitor implements DocSetItemVisitor<File> {
        private final File iDocRoot;
        
        private SearchIndexDirectoryVisitor(File docRoot) {
            iDocRoot = docRoot;
        }
        
        @Override
        public File visitDocProduct(DocProduct docProduct) {
            return null;
        }

        @Override
        public File visitDocAddOn(DocAddOn docAddOn) {
            File dir = null;
            if (docAddOn instanceof InProductDocAddOn) {
                dir = ((InProductDocAddOn)docAddOn).getLocalSearchIndexDir();
            }
            return dir;
        }

        @Override
        public File visitDocCustomToolbox(DocCustomToolbox customToolbox) {
            File searchIndexDir = null;
            
            HelpLocation helpLocation = customToolbox.getHelpLocation();
            if (helpLocation != null) {
                HelpPathBuilder<File> helpPathBuilder = new FileHelpPathBuilder();
                searchIndexDir = helpLocation.buildHelpPath(iDocRoot, helpPathBuilder);
            }
            
            return searchIndexDir;
        }
    }

    /**
     * Custom toolboxes come first, then add-ons. A null or empty toolbox list is skipped rather
     * than added.
     */
    private static Collection<DocSetItem> getNonProductDocSetItems(DocumentationSet docSet) {
        Collection<DocSetItem> docSetItems = new ArrayList<DocSetItem>();
        
        List<DocCustomToolbox> customToolboxes = docSet.getAllCustomToolboxes();
        if (customToolboxes != null && !customToolboxes.isEmpty()) {
            docSetItems.addAll(customToolboxes);
        }

        docSetItems.addAll(getDocAddOns(docSet));
           
        return docSetItems;
    }

    /**
     * Collects the add-ons of every product, skipping products whose add-on collection is null or
     * empty.
     */
    private static Collection<DocAddOn> getDocAddOns(DocumentationSet docSet) {
        Collection<DocAddOn> docAddOns = new ArrayList<DocAddOn>();
        for (final DocProduct docProduct : docSet.getAllProducts()) {
            Collection<DocAddOn> productAddOns = docProduct.getDocAddOns();
            if (productAddOns != null && !productAddOns.isEmpty()) {
                docAddOns.addAll(productAddOns);
            }
        }
        return docAddOns;
    }

    /**
     * Tries helpsearch-v2 and then helpsearch, returning the first one that exists as a directory.
     * Returns null when neither does, and create then adds no main index.
     */
    private static File findMainIndex(final File newDocRoot, final DocLanguage language) {
        for (final String candidateName : MAIN_SEARCH_INDEX_NAMES) {
            final File docRootAsIndexDir = getIndexDir(newDocRoot, candidateName, language);
            if (docRootAsIndexDir != null && docRootAsIndexDir.exists() && docRootAsIndexDir.isDirectory()) {
                return docRootAsIndexDir;
            }
        }

        return null;
    }

    /**
     * The directory name depends only on the item type: add-ons use helpsearch, custom toolboxes
     * use helpsearch-v3, and products or any other type use helpsearch-v2.
     */
    private static File findLocalIndex(final File helpDir, final DocSetItemType type, final DocLanguage language) {
        final String candidateName = getIndexDirName(type);
        return getIndexDir(helpDir, candidateName, language);
    }

    private static String getIndexDirName(final DocSetItemType type) {
        String dirName = PRODUCT_SEARCH_INDEX_NAME;
        switch (type) {
            case ADD_ON:
                dirName = ADDON_INDEX_NAME;
                break;
            case CUSTOM_TOOLBOX:
                dirName = CUSTOM_TOOLBOX_INDEX_NAME;
                break;
            case PRODUCT:
            default:
                break;
        }
        
        return dirName;
    }

    /**
     * Returns null when the help directory is null, missing or not a directory, or when the chosen
     * candidate does not exist. The candidate itself is only checked for existence, not for being
     * a directory.
     */
    private static File getIndexDir(final File helpDir, final String indexDirName, final DocLanguage language) {
        if (helpDir == null || !helpDir.exists() || !helpDir.isDirectory()) {
            return null;
        }
        
        File indexDir = null;
        final File indexDirCandidate = getCandidateIndexDir(helpDir, indexDirName, language);
        if (indexDirCandidate.exists()) {
            indexDir = indexDirCandidate;
        }
        
        return indexDir;
    }
    
    private static File getCandidateIndexDir(final File helpDir, final String indexDirName, final DocLanguage language) {
        File candidateIndexDir = null;
        
        if (language == DocLanguage.ENGLISH) {
            // English indexes carry no locale suffix.
            candidateIndexDir = new File(helpDir, indexDirName);
        } else {
            // Prefer a localized index directory, falling back to the unsuffixed one.
            final Locale locale = language.getLocale();
            String localizedLangTag = locale.getLanguage();
            String localizedCountryTag = locale.getCountry();
            // Example: for a locale with language ja and country JP and the name helpsearch-v3,
            // this gives helpsearch-v3_ja_JP.
            String localizedIndexDirName = indexDirName + "_" + localizedLangTag + "_" + localizedCountryTag;
            final File localizedIndexDir = new File(helpDir, localizedIndexDirName);
            if (localizedIndexDir.exists() && localizedIndexDir.isDirectory()) {
                candidateIndexDir = localizedIndexDir;
            } else {
                candidateIndexDir = new File(helpDir, indexDirName);
            }
        }
        
        return candidateIndexDir;
    }
    
}
