/*
 * Registry of custom action groups keyed by group name. Every method takes the object's lock, so
 * several threads can use it together.
 */
package com.mathworks.html;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Custom action groups by name; menus show them ordered alphabetically by name.
 */
public class HtmlActionGroups {
    private final Map<String, HtmlActionGroup> fGroups = new TreeMap<String, HtmlActionGroup>();

    public synchronized void addCustomActionGroup(HtmlActionGroup group) {
        // A group whose name is already registered replaces the earlier group.
        fGroups.put(group.getName(), group);
    }

    /** Null when no group has the name. */
    public synchronized HtmlActionGroup getCustomActionGroup(String name) {
        return fGroups.get(name);
    }

    public synchronized void removeHtmlActionGroup(String name) {
        fGroups.remove(name);
    }

    public synchronized Collection<HtmlActionGroup> getCustomActionGroups() {
        // The values are copied while the lock is held, so the result is a snapshot: later changes
        // do not reach it, and iterating over it never conflicts with writers.
        return Collections.unmodifiableCollection(new java.util.ArrayList<HtmlActionGroup>(fGroups.values()));
    }
}
