package com.mathworks.helpsearch.product;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for looking up DocSetItems based on their help locations.
 * A help location can uniquely identify its associated item, suggesting that
 * help locations must be unique, and they are for a single documentation set.
 */
public class HelpLocationRegistry {
    // (normalized) path components of a help location => item
    private final Map<String, DocSetItem> fItemsByPath;

    /**
     * Creates a new HelpLocationRegistry for the specified documentation set.
     *
     * @param docSet the documentation set to register
     */
    public HelpLocationRegistry(DocumentationSet docSet) {
        // Only products and their add-ons are registered; custom toolboxes are never included.
        this(docSet.getAllProducts());
    }

    /**
     * Creates a new HelpLocationRegistry for the specified collection of products.
     *
     * @param products a collection of products to register
     */
    public HelpLocationRegistry(Collection<DocProduct> products) {
        fItemsByPath = new HashMap<String, DocSetItem>();

        for (DocProduct product : products) {
            addToHelpLocationMap(product);
            for (DocAddOn addOn : product.getDocAddOns()) {
                // Add-ons are registered after their product, so if they share a lookup path the
                // add-on overwrites the product.
                addToHelpLocationMap(addOn);
            }
        }
    }

    /**
     * Returns the {@link DocSetItem} with the specified help location.
     *
     * @param helpLoc the help location to search for
     * @return the item whose help location matches, or {@code null} if no match was found
     */
    public DocSetItem getItemByHelpLocation(String helpLoc) {
        String normalized = normalizeHelpLocation(helpLoc);
        return fItemsByPath.get(normalized);
    }

    private void addToHelpLocationMap(DocSetItem item) {
        // An item can be found under each of its lookup paths. Within the map, the last item
        // registered for a path wins.
        Collection<List<String>> lookupPaths = item.getHelpLocation().getLookupPaths();
        for (List<String> path : lookupPaths) {
            String normalized = normalizePath(path);
            fItemsByPath.put(normalized, item);
        }
    }

    private static String normalizeHelpLocation(String path) {
        String sepPattern = "[\\\\/]";
        // Strips only one leading separator and accepts both "/" and "\". The limit of -1 keeps
        // trailing empty parts, so "/a/b/" becomes "a/b/".
        String[] parts = path.replaceFirst("^" + sepPattern, "")
                .split(sepPattern, -1);

        return normalizePath(Arrays.asList(parts));
    }

    /**
     * For example, "\toolbox\slim\x.html" normalises to "toolbox/slim/x.html", the same key that
     * the list [toolbox, slim, x.html] produces. An empty or null list gives "".
     */
    private static String normalizePath(List<String> parts) {
        // normalize parts to a single string, relative to the documentation set root
        // e.g. [toolbox, slim, concepts, my_rel.html] => 'toolbox/slim/concepts/my_rel.html'
        if (parts != null && !parts.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String part : parts) {
                sb.append('/').append(part);
            }
            return sb.substring(1);
        }

        // empty or nonexistent part list
        return "";
    }
}
