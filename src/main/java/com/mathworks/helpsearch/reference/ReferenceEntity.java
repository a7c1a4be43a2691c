/*
 * Represents a reference entity as a type plus a name and converts it to and from two text forms:
 * page metadata "word:name" and the index string "type|name", where the index form writes the
 * dot-separated name leaf first with '/' between parts. reverseParts does that swap in both
 * directions, so a name survives a round trip. Parsers return null instead of throwing on unusable
 * input.
 */
package com.mathworks.helpsearch.reference;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReferenceEntity implements Comparable<ReferenceEntity> {
    /**
     * Type token may be empty (zero or more word characters); everything after the first '|' is
     * the name in index form.
     */
    private static final Pattern INDEX_STRING_PATTERN = Pattern.compile("^(\\w*)\\|(.+)");
    /**
     * Unlike the index pattern, the type token must be non-empty and the name is kept as written,
     * not reversed.
     */
    private static final Pattern METADATA_PATTERN = Pattern.compile("^(\\w+):(.+)");

    private final RefEntityType fType;
    private final String fName;

    public ReferenceEntity(RefEntityType type, String name) {
        fType = type;
        fName = name;
    }

    /** null-safe */
    public static ReferenceEntity fromRefPageMetaData(String metaData) {
        if (metaData == null) {
            return null;
        }

        Matcher m = METADATA_PATTERN.matcher(metaData);
        // Yields null both when the text has no "word:" prefix and when the prefix does not
        // resolve to a type.
        if (m.find()) {
            RefEntityType type = RefEntityType.resolve(m.group(1));
            if (type != null) {
                return new ReferenceEntity(type, m.group(2));
            }
        }
        return null;
    }

    /** null-safe */
    public static ReferenceEntity fromIndexString(String indexString) {
        if (indexString == null) {
            return null;
        }
        // Only the first line is parsed; a newline at position 0 leaves the string whole, and trim
        // removes it.
        int firstLine = indexString.indexOf('\n');
        if (firstLine > 0) {
            indexString = indexString.substring(0,firstLine);
        }
        return fromIndexStringSegment(indexString.trim());
    }

    private static ReferenceEntity fromIndexStringSegment(String indexStringPart) {
        Matcher m = INDEX_STRING_PATTERN.matcher(indexStringPart);
        if (m.find()) {
           String typePart = m.group(1);
           String namePart = m.group(2);
           return fromIndexStringParts(typePart, namePart);
        } else {
           return null;
        }
    }

    private static ReferenceEntity fromIndexStringParts(String typePart, String namePart) {
        RefEntityType type = RefEntityType.resolve(typePart);
        // The resolved type may be null here, unlike in fromRefPageMetaData, so entities from
        // index strings can lack a type.
        String name = getEntityNameForIndexStringPart(namePart);
        return new ReferenceEntity(type, name);
    }

    public RefEntityType getType() {
        return fType;
    }

    public String getName() {
        return fName;
    }

    public String getFullIndexString() {
        String nameString = getIndexStringForEntityName();
        // A null type gives an empty prefix, e.g. name "plot" becomes "|plot".
        return (fType == null ? "" : fType.getIndexValue()) + '|' + nameString;
    }

    public String getIndexStringForEntityName() {
        return getIndexStringForEntityName(fName);
    }

    public static String getIndexStringForEntityName(String entityName) {
        return reverseParts(entityName, "\\.", '/');
    }

    public static String getEntityNameForIndexStringPart(String indexString) {
        return reverseParts(indexString, "/", '.');
    }

    /**
     * Splits, then prepends each part plus the separator, so "pkg.Cls.m" builds "m/Cls/pkg/" and
     * the last separator is dropped; applying it with "/" and '.' restores "pkg.Cls.m".
     */
    private static String reverseParts(String toReverse, String splitRegexp, char replacement) {
        // Null, empty or punctuation-only input has no word parts to reorder.
        if (toReverse == null || toReverse.matches("^\\W*$")) {
            return toReverse; // Nothing can be done here.
        }

        String[] parts = toReverse.split(splitRegexp);
        if (parts == null || parts.length == 0) {
            return null;
        } else if (parts.length == 1) {
            return parts[0]; // No need to construct StringBuilder
        }

        StringBuilder reversed = new StringBuilder();
        for (String part : parts) {
            reversed.insert(0, replacement).insert(0, part);
        }
        return reversed.deleteCharAt(reversed.length() - 1).toString(); // Delete trailing separator
    }

    public int compareTo(ReferenceEntity o) {
        // Types are compared by identity; entities with a null type sort before all typed ones,
        // and equal types fall back to name order.
        if (fType == o.fType) {
            return fName.compareTo(o.fName);
        } else if (fType == null || o.fType == null) {
            return fType == null ? -1 : 1;
        } else {
            return fType.compareTo(o.fType);
        }
    }

    @Override
    public int hashCode() {
        return (fType == null ? 0 : fType.hashCode()) + fName.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (o instanceof ReferenceEntity) {
            ReferenceEntity other = (ReferenceEntity) o;
            return other.fType == fType && other.fName.equals(fName);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return (fType == null ? "" : fType) + ":" + fName;
    }
}
