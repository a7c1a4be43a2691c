/*
 * Represents a link found in a documentation page, with its location kind, target path and label,
 * and converts it to and from a one-line text form for the search index. The text form is
 * "LOCATION path label", and several links are stored as lines joined by newlines. Equality and
 * hashing both use that text form, so two links are equal exactly when their index strings match.
 */
package com.mathworks.helpsearch.index;

import com.mathworks.helpsearch.product.DocCenterItemResolver;
import com.mathworks.helpsearch.product.DocSetItem;
import com.mathworks.helpsearch.product.DocSetItemResolver;
import com.mathworks.helpsearch.product.DocumentationSet;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocLink
{
    public enum Location
    {
        IN_PRODUCT, CROSS_PRODUCT, EXTERNAL
    };

    /**
     * Groups: a whitespace-free location token, a whitespace-free path, and the rest of the line
     * as the label; e.g. "EXTERNAL guide/a.html Getting Started" yields EXTERNAL, guide/a.html and
     * "Getting Started".
     */
    private final static Pattern INDEX_STRING_PATTERN = Pattern.compile("([^\\s]+)\\s([^\\s]+)\\s(.*)");

    private final Location fLocation;
    private final String fPath;
    private final String fLabel;

    public DocLink(Location location, String path, String label)
    {
        fLocation = location;
        fPath = path;
        fLabel = label;
    }

    public Location getLocation()
    {
        return fLocation;
    }

    public String getPath()
    {
        return fPath;
    }

    public String getLabel()
    {
        return fLabel;
    }

    public String toIndexString()
    {
        // Each whitespace character in the label, including newlines, becomes a space, so one link
        // stays on one line of a multi-link index string.
        String label = fLabel.replaceAll("\\s", " ");
        return String.format("%s %s %s", fLocation.toString(), fPath, label);
    }

    public int hashCode()
    {
        return toIndexString().hashCode();
    }

    public boolean equals(Object obj)
    {
        return obj instanceof DocLink && ((DocLink) obj).toIndexString().equals(toIndexString());
    }

    public static List<DocLink> fromIndexString(DocumentationSet docSet, String indexString)
    {
        String[] parts = indexString.split("\n");
        List<DocLink> links = new ArrayList<DocLink>(parts.length);
        for (String part : parts) {
            DocLink link = fromIndexStringLine(docSet, part);
            // Lines that fail to decode are dropped rather than failing the whole string.
            if (link != null) {
                links.add(link);
            }
        }
        return links;
    }

    /*
     * Try to decode a given line from an index string into a DocLink object.
     * Return null if decoding is impossible
     */
    private static DocLink fromIndexStringLine(DocumentationSet docSet, String indexStringLine)
    {
        Matcher matcher = INDEX_STRING_PATTERN.matcher(indexStringLine);
        if (matcher.matches()) {
            String location = matcher.group(1);
            String path = matcher.group(2);
            String label = matcher.group(3);

            DocSetItemResolver resolver = new DocCenterItemResolver(docSet);
            DocSetItem docSetItem = resolver.getDocSetItemByIndexString(location);

            if (docSetItem != null) {
                // If the product was resolvable, then the location of the link is in product
                return new DocLink(Location.IN_PRODUCT, path, label);
            } else {
                try {
                    // Otherwise the location is taken as the name of a Location value.
                    Location locationValue = Location.valueOf(location);
                    return new DocLink(locationValue, path, label);
                } catch (Throwable t) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }
}
