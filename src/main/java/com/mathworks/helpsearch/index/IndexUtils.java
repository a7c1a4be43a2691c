package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.DocumentationAnalyzer;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.search.Indexer;
import com.mathworks.search.SearchLanguage;
import com.mathworks.search.lucene.FileSystemIndexLocation;
import com.mathworks.search.lucene.IndexLocation;
import com.mathworks.search.lucene.LuceneIndexer;

import java.io.File;
import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;

public class IndexUtils {

    private IndexUtils() {
        // no ctor
    }

    /**
     * Splits on either slash or backslash and drops the last segment. For example, "a\\b/c.html"
     * gives {"a", "b"}. An empty path gives an empty array.
     */
    public static String[] getDirectoriesForFilePath(String fromPath) {
        String[] pathParts = fromPath.split("[\\\\/]");
        String[] fromPathDirs = new String[pathParts.length - 1];
        System.arraycopy(pathParts, 0, fromPathDirs, 0, fromPathDirs.length);
        return fromPathDirs;
    }

    /**
     * Resolves a relative path based on the supplied parent directories.
     *
     * @param relPath the relative path to resolve
     * @param parentDirs the parent directory path that the relative path would be relative to
     * @return the resolved path
     */
    public static String resolveRelativePath(String relPath, String... parentDirs) {
        String result = resolveCurrentDirs(relPath);
        result = resolveNonLeadingParentDirs(result);
        // Walks the parents from innermost outward. Each leading "../" consumes one parent;
        // otherwise that parent is prepended. For example, ("../x.html", "a", "b") gives
        // "a/x.html". A "../" with no parent left to consume stays in the result.
        for (int i = parentDirs.length - 1; i > -1; i--) {
            if (result.startsWith("../")) {
                result = result.substring("../".length());
            } else { // Add the earliest parent directory.
                result = parentDirs[i] + "/" + result;
            }
        }
        return result;
    }

    // Remove all occurrences of "./" from the path
    // Only "./" at the beginning of the path or preceded by a "/" can have any meaning.
    private static String resolveCurrentDirs(String relPath) {
        // "a/./b" becomes "a/b" and "./x" becomes "x". "a./b" is left unchanged.
        return relPath.replaceAll("(^|/)\\./", "$1");
    }

    /**
     * Repeatedly removes all occurrences of [folder]/../ until none are left. A folder is only removed if its final
     * character is a word character, so a leading "../" is never removed. For example, the path a/b/../../c/d/e would
     * reduce to c/d/e because b/../ removes one level of the path and the remaining a/../ removes another.
     *
     * @param relPath the relative path to reduce (non nil)
     * @return the resulting reduced path with all instances of [folder]/../ removed
     */
    private static String resolveNonLeadingParentDirs(String relPath) {
        String result = relPath;
        boolean keepGoing = true;
        while (keepGoing) {
            // One replaceAll removes only non-overlapping matches, so the loop repeats until the
            // string stops changing. A folder whose last character is not a word character is
            // never collapsed.
            String next = result.replaceAll("[^/]*\\w/\\.\\./", "");
            keepGoing = !next.equals(result);
            result = next;
        }
        return result;
    }

    /**
     * Determines if the supplied link href is allowed in a bread crumb.
     *
     * @param href the the link href, which may contain an anchor
     * @return {@code true} if the href is allowed in a bread crumb, otherwise {@code false}
     */
    public static boolean includeLinkInBreadCrumb(String href) {
        if (href == null || href.trim().length() == 0) {
            return false;
        }
        // Rejects any href starting with "..", including links that leave the current folder.
        if (href.startsWith("..")) {
            return false;
        }
        if (href.equals("index.html")) { // Contents
            return false;
        }
        if (href.equals("examples.html")) { // Examples and How To
            return false;
        }
        return true;
    }

    /**
     * The resources folder is a sibling of the index directory. Returns null if it is absent and
     * create is false, or if mkdirs fails.
     */
    static File getResourceDirectory(IndexerConfig config, boolean create) {
        File indexDir = config.getIndexDirectory();
        File parentDir = indexDir.getParentFile();
        File resourcesDir = new File(parentDir, "resources");

        if (!resourcesDir.exists()) {
            if (!create) {
                return null;
            }
            if (!resourcesDir.mkdirs()) {
                return null;
            }
        }
        return resourcesDir;
    }

    static File getProductResourceDirectory(IndexerConfig config, DocSetItem docSetItem, boolean create) {
        File globalResourcesDir = getResourceDirectory(config, create);
        if (globalResourcesDir != null) {
            File productResourcesDir = new File(globalResourcesDir, docSetItem.getShortName());
            // The product subfolder is created whenever the global folder exists, whatever the
            // value of create. The result of mkdirs is not checked.
            productResourcesDir.mkdirs();
            return productResourcesDir;
        } else {
            return null;
        }
    }

    /**
     * The index is located at the config's index directory, and create is passed straight to
     * LuceneIndexer.
     */
    public static Indexer createDocCenterIndexer(SearchLanguage language, IndexerConfig config, boolean create) throws IOException {
        Analyzer docCenterAnalyzer = DocumentationAnalyzer.getIndexAnalyzer(language);
        IndexLocation location = getIndexLocation(config);
        return new LuceneIndexer(location, language, docCenterAnalyzer, create);
    }

    private static IndexLocation getIndexLocation(IndexerConfig config) {
        File indexDir = config.getIndexDirectory();
        return new FileSystemIndexLocation(indexDir);
    }

}
