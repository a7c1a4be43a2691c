package com.mathworks.helpsearch;

import com.mathworks.helpsearch.product.DocSetItem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for building and parsing a ResultBreadCrumb into a Lucene search string
 */
public class CategoryUtils {

    /**
     * This pattern takes a string and grabs the unique IDs from examples.html or index.html files.
     * In general these are the package/module names.  It serves quick and dirty when there are lots
     * of IDs to grab.  This works by first taking the path before examples or index, then it
     * looks for the optional anchor following "#".
     */
    private static final Pattern ID_FROM_INDEX_PAGE_PATTERN =
        Pattern.compile("^(.*/)?(?:examples|index).html(#.*)?");

    /**
     * This pattern takes a string and grabs the unique IDs from any other file.  In general these
     * are the class names.  This serves quick and dirty needs.  This works by ignoring all prefixes
     * and any other "." sections except for the last one (the .html file ID)
     */
    private static final Pattern ID_FROM_FILENAME_PATTERN =
        Pattern.compile("([^/]*).html(.*)");

    /**
     * Regex expression of characters allowed in the final ID
     */
    private static final String VALID_ID_CHARS = "\\w-";
    /**
     * IDs keep only word characters and hyphens. The inverted class is what createIdFromFilePath
     * strips.
     */
    private static final String VALID_ID_CHAR_PATTERN = "[" + VALID_ID_CHARS + "]";
    private static final String INVALID_ID_CHAR_PATTERN = "[^" + VALID_ID_CHARS + "]";

    private CategoryUtils() {}

    /**
     * Builds the index string of a series of ResultBreadCrumbs
     * @param breadCrumbs The breadcrumbs to write out
     * @return The index string
     */
    public static String buildSearchIndexString(List<ResultCategory> breadCrumbs) {
        // Writes one breadcrumb per line. Trim drops the final newline, and an empty list gives
        // "".
        StringBuilder sb = new StringBuilder();
        for(ResultCategory breadCrumb : breadCrumbs) {
            sb.append(buildSearchIndexString(breadCrumb)).append('\n');
        }
        return sb.toString().trim();
    }

    /**
     * Builds the index string from a single ResultBreadCrumb
     */
    static String buildSearchIndexString(ResultCategory breadCrumb) {
        
        // StringBuilder is ugly because we build this up backwards, could do this recursively,
        // more code, same runtime, same efficiency, less mutable.
        StringBuilder builder = new StringBuilder();
        
        // While we have breadcrumb nodes (starting at end), build the index string.
        ResultCategory currentCat = breadCrumb;
        // Walks from leaf to root, inserting at the front so the result reads root first. For
        // example: "Root::r.html::r>>Leaf::l.html::l".
        while(currentCat != null) {
            
            // Insert separator
            builder.insert(0, ">>");
            
            // Headers
            builder.insert(0, buildSingleNodeIndexString(currentCat));
            
            // Next
            currentCat = currentCat.getParent();
        }
        
        // Delete the last separator
        if(builder.length() > 1) {
            // Removes the trailing ">>" left after the leaf. The guard covers a null breadcrumb,
            // which leaves the builder empty.
            builder.delete(builder.length()-2, builder.length());
        }
        
        // String it out
        return builder.toString();
    }

    /**
     * Build a set of ancestor IDs
     * @param categories The categories
     * @return An index string
     */
    public static String buildAncestorIdsString(List<ResultCategory> categories) {
        return buildAncestorIdsString(categories, null);
    }

    /**
     * Build a set of ancestor IDs
     * @param categories The categories
     * @param nodeId A custom node ID
     * @return An index string
     */
    public static String buildAncestorIdsString(List<ResultCategory> categories, String nodeId) {
        StringBuilder sb = new StringBuilder();
        for(ResultCategory cat : categories) {
            sb.append(buildAncestorIdsString(cat, nodeId)).append('\n');
        }
        return sb.toString().trim();
    }

    /**
     * Build up a space-separated list of ancestor IDs for this category
     * 
     * @param category The category
     * @param nodeId A custom node ID to use
     * @return The ID string
     */
    private static String buildAncestorIdsString(ResultCategory category, String nodeId) {
        
        // StringBuilder is ugly because we build this up backwards, could do this recursively,
        // more code, same runtime, same efficiency, less mutable.
        StringBuilder builder = new StringBuilder();
        
        // While we have breadcrumb nodes (starting at end), build the index string.
        ResultCategory currentCat = category;

        // If there is a specific node ID for this node itself, use it first
        if(nodeId != null) {
            // The custom node ID stays last while ancestor IDs are inserted before it. This gives
            // "root mid leaf nodeId". Trim drops the trailing space when nodeId is null.
            builder.append(nodeId);
        }

        // After that just accumulate all of the ancestor IDs
        while(currentCat != null) {
            
            // Space
            builder.insert(0, ' ');
            
            // Node ID of our parent
            builder.insert(0, currentCat.getNodeId());
            
            // Next
            currentCat = currentCat.getParent();
        }
        
        // String it out
        return builder.toString().trim();
    }

    /**
     * Parses a list of breadcrumb strings
     *
     * @param indexString The full index string
     * @return The breadcrumbs contained within the search index string
     */
    public static List<ResultCategory> parseSearchIndexString(String indexString) {
        List<ResultCategory> categories = new ArrayList<ResultCategory>();
        // Blank lines are skipped, so an empty index string yields an empty list.
        String[] breadCrumbStrings = indexString.split("\\n");
        for(String catString : breadCrumbStrings) {
            if(catString.trim().length() > 0) {
                categories.add(parseBreadCrumbString(catString));
            }
        }
        return categories;
    }

    /**
     * Parse a single breadcrumb
     */
    private static ResultCategory parseBreadCrumbString(String indexString) {

        // Each part becomes the child of the previous one. A part that does not parse yields null,
        // so the parts after it start a new chain without those ancestors.
        String[] parts = indexString.split(">>");
        ResultCategory currentCategory = null;
        for(String part : parts) {
            currentCategory = fromSearchIndexValue(part, currentCategory);
        }
        return currentCategory;
    }

    /**
     * Gets a single node index string
     */
    private static String buildSingleNodeIndexString(ResultCategory category) {
        StringBuilder builder = new StringBuilder();
        
        // Label
        String label = category.getLabel().replaceAll("\\s+", " ");
        builder.append(escapeString(label));
        builder.append("::");
        
        // Relative path
        builder.append(escapeString(category.getRelativePath()));
        builder.append("::");

        // Node ID
        builder.append(String.valueOf(category.getNodeId()));
        
        // Complete
        return builder.toString();
    }

    /**
     * Creates a breadcrumb from the index string with a given parent
     */
    private static ResultCategory fromSearchIndexValue(String indexString, ResultCategory parent) {
        
        // Build the regex for matching
        Pattern p = Pattern.compile("(.*)::(.*)::(.*)");
        // The groups are greedy, so the fields split at the last two "::" separators. Escaped
        // colons appear as "\:" and never form "::".
        Matcher m = p.matcher(indexString);

        // Find
        if(m.find()) {
            String label = decodeString(m.group(1));
            String relPath = decodeString(m.group(2));
            // The node ID is not decoded because buildSingleNodeIndexString never escapes it.
            String nodeId = m.group(3);
            return new ResultCategory(parent, label, relPath, nodeId);
        }
        else {
            return null;
        }
    }

    /** 
     * Gets the ancestor of the node with a given ID from an entire index
     * string
     *
     * @param indexString The index string
     * @param id The ID of the node to find ancestors of
     * @return The category with that ID or null
    */
    public static ResultCategory getAncestorsFromIndexString(String indexString, String id) {

        // Special break down for index strings from a single breadcrumb.
        String catString = null;
        String[] breadcrumbs = indexString.split("\\n");
        // A single line is used without checking that it contains the ID. The walk below still
        // returns null if no node has it.
        if(breadcrumbs.length == 1) {
            catString = breadcrumbs[0];
        }
        // Normal case for multiple breadcrumbs, look for a category of exactly the one we want.
        else {
            for(String breadcrumb : breadcrumbs) {
                // Matches a line where the ID is a node's ID field: after "::" and followed by
                // ">>" or the end of the line. Pattern.quote keeps regex characters literal. The
                // first matching line wins.
                if(breadcrumb.matches(".*::" + Pattern.quote(id) + "(>>|$).*")) {
                    catString = breadcrumb;
                    break;
                }
            }
        }

        // No matching breadcrumb
        if(catString == null) {
            return null;
        }

        // Walk up the categories to find ourselves.
        ResultCategory category = parseBreadCrumbString(catString);
        // Walks from the leaf toward the root, so the nearest node with that ID is returned.
        while(category != null) {
            
            // Found it!
            if(category.getNodeId().equals(id)) {
                return category;
            }
            
            // Check next parent
            category = category.getParent();
        }

        // Couldn't find the category, we may not have that many ancestors
        return null;
    }

    /** 
     * Gets the ancestor of the node with a given ID from an entire index
     * string
     *
     * @param indexString The index string
     * @param id The ID of the node to find ancestors of
     * @return The category with that ID or null
    */
    public static ResultCategory getSingleCategoryFromIndexString(String indexString, String id) {

        // Walk up the categories to find ourselves.
        ResultCategory category = parseBreadCrumbString(indexString);
        while(category != null) {
            
            // Found it!
            if(category.getNodeId().equals(id)) {
                return category;
            }
            
            // Check next parent
            category = category.getParent();
        }

        // Couldn't find the category, we may not have that many ancestors
        return null;
    }

    /**
     * Create a unique ID to go with this given help file name.
     *
     * @param docSetItem identifies the toolbox
     * @param relPath The relative path of help file to build as ID from
     * @return The ID
     */
    public static String createIdFromFilePath(DocSetItem docSetItem, String relPath) {
        
        // The ID part
        String baseId = getBaseIdString(relPath);
        if(baseId != null) {
            // Example: "ref/plot.html#bar" gives base "plot#bar", which is stripped to "plotbar".
            // With a doc set short name "x" the result is "x-plotbar".
            baseId = baseId.replaceAll(INVALID_ID_CHAR_PATTERN, "");
        }

        // Prefix the module name
        if(docSetItem != null) {
            baseId = docSetItem.getShortName() + "-" + baseId;
        }

        // Build the final ID
        return baseId;
    }

    /**
     * Get the base ID part of a node ID
     */
    private static String getBaseIdString(String relPath) {

        // If it's a module index file
        Matcher indexFileMatcher = ID_FROM_INDEX_PAGE_PATTERN.matcher(relPath);
        // Example: "ug/sub/index.html#intro" gives "ug-sub-intro". A bare "index.html" gives null.
        if(indexFileMatcher.find()){

            // Our ID
            StringBuilder id = new StringBuilder();

            // First part
            String before = indexFileMatcher.group(1);
            if(before != null && before.length()>0){
                id.append(before.replace('/', '-'));
                if(id.charAt(id.length()-1) == '-'){
                    id.deleteCharAt(id.length()-1);
                }
            }

            // Second part
            String after = indexFileMatcher.group(2);
            if(after != null && after.length()>0){
                // An index page with no directory in front gets "top-" before its anchor, e.g.
                // "top-intro".
                if(id.length() == 0){
                    id.append("top-");
                }
                else{
                    id.append("-");
                }
                // Drops the leading '#' of the anchor.
                id.append(after.substring(1));
            }

            // Done!
            return id.length()>0 ? id.toString() : null;
        }

        // Otherwise see if it's a leaf page
        Matcher fileNameMatcher = ID_FROM_FILENAME_PATTERN.matcher(relPath);
        if(fileNameMatcher.find()){
            String id = fileNameMatcher.group(1);
            // Group 2 always participates, so it is never null. Anything after the file name is
            // kept here and later reduced to valid ID characters.
            if(fileNameMatcher.group(2).length()>0){
                id += fileNameMatcher.group(2);
            }
            return id;
        }

        // No base ID
        return null;
    }

    /**
     * Build the pattern that extracts child IDs from an ancestor ID string, either
     * the top-level IDs or those directly following the given parent ID.
     */
    static Pattern buildIdFromIndexStringPattern(String parent) {
        Pattern idPattern;
        if(parent == null) {
            // The lookbehind matches at the start of the string or after a newline, which picks
            // the first (top-level) ID of each line. The quantifier allows empty matches.
            idPattern = Pattern.compile("(?<=^|\n)(" + VALID_ID_CHAR_PATTERN + "*)");
        }
        else {
            // The parent is quoted so regex characters in it match literally. The ID must follow
            // it after spaces on the same line.
            idPattern = Pattern.compile(Pattern.quote(parent) + " +(" + VALID_ID_CHAR_PATTERN + "*)");
        }
        return idPattern;
    }

    /**
     * Return whether the given ID is a leaf node in the category tree.  E.g., if there is no
     * space before it, it's the top node.
     */
    public static boolean isLeafId(String indexIdString, String id) {
        // For "root mid leaf", "leaf" is a leaf and "mid" is not. The leading space keeps "af"
        // from matching.
        return indexIdString.equals(id) || indexIdString.endsWith(" " + id);
    }

    private static String escapeString(String toEscape) {
        // Backslash-prefixes '>', ':' and '\' so labels and paths cannot form the "::" or ">>"
        // separators. decodeString reverses this.
        return (toEscape == null) ? null : toEscape.replaceAll("[>:\\\\]", "\\\\$0");
    }

    private static String decodeString(String toDecode) {
        return (toDecode == null) ? null : toDecode.replaceAll("\\\\([>:\\\\])", "$1");
    }
}
