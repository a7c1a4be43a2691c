/*
 * Holds one microdata item: its itemtype plus named properties. These are kept in two
 * insertion-ordered maps, one for text values and one for nested items. The builder adds values
 * through the package-private add methods, and readers get read-only map views.
 */
package com.mathworks.helpsearch.index.microdata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MicrodataItem {
    public MicrodataItem(String itemType) {
        fItemType = itemType;
    }

    private final String fItemType;
    private final Map<String, List<String>> fStringProps = new LinkedHashMap<String, List<String>>();
    private final Map<String, List<MicrodataItem>> fItemProps = new LinkedHashMap<String, List<MicrodataItem>>();

    /**
     * Adds every value of every entry in map order. A value that is neither a String nor a
     * MicrodataItem, including null, stops the loop with IllegalArgumentException after the
     * earlier values were already added.
     */
    void addProperties(Map<String, List<Object>> properties) {
        for (Map.Entry<String, List<Object>> entry : properties.entrySet()) {
            for (Object value : entry.getValue()) {
                addProperty(entry.getKey(), value);
            }
        }
    }

    void addProperty(String name, Object value) {
        if (value instanceof String) {
            addStringProperty(name, (String)value);
        } else if (value instanceof MicrodataItem) {
            addItemProperty(name, (MicrodataItem)value);
        } else {
            throw new IllegalArgumentException("The property must be either a String or a MicrodataItem");
        }
    }

    /**
     * Repeated names accumulate: adding "title" twice yields a two-element list in add order,
     * which getStringProperty later joins with newlines.
     */
    void addStringProperty(String name, String value) {
        List<String> values = fStringProps.get(name);
        if (values == null) {
            values = new LinkedList<String>();
            fStringProps.put(name, values);
        }
        values.add(value);
    }

    void addItemProperty(String name, MicrodataItem item) {
        List<MicrodataItem> values = fItemProps.get(name);
        if (values == null) {
            values = new LinkedList<MicrodataItem>();
            fItemProps.put(name, values);
        }
        values.add(item);
    }

    public String getItemType() {
        return fItemType;
    }

    /**
     * The view reflects later additions, but callers cannot put or remove keys.
     */
    public Map<String, List<String>> getStringProperties() {
        return Collections.unmodifiableMap(fStringProps);
    }

    public Map<String, List<MicrodataItem>> getItemProperties() {
        return Collections.unmodifiableMap(fItemProps);
    }
}
