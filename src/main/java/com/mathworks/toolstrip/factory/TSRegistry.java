/*
 * Keeps tool sets by name, in insertion order, together with the current contents for each name,
 * which can be replaced on their own. Every add or replace calls postUpdate. postUpdate posts at
 * most one runnable to the AWT event queue until that runnable runs, so a burst of changes reaches
 * listeners as one UpdateEvent. Notification happens on the event thread, after the code that made
 * the changes has returned.
 */
package com.mathworks.toolstrip.factory;

import java.awt.EventQueue;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tool sets known to the desktop by name, and the contents each currently has. Components for
 * tools that are on no tab, such as on the quick access bar, are made from here. Listeners hear of
 * changes once per burst, on the event queue.
 */
public class TSRegistry {
    /**
     * Told after the registry changed.
     */
    public interface Listener {
        void registryUpdated(UpdateEvent event);
    }

    /**
     * The registry changed.
     */
    public static class UpdateEvent extends EventObject {
        UpdateEvent(TSRegistry source) {
            super(source);
        }
    }

    /**
     * Insertion-ordered, so getToolSetMap iterates tool sets in the order first added. Putting an
     * existing name again keeps its place.
     */
    private final Map<String, TSToolSet> fToolSets = new LinkedHashMap<String, TSToolSet>();
    /**
     * Kept apart from the tool sets so contents can change without replacing the tool set.
     * addToolSet resets an entry to the tool set's own contents.
     */
    private final Map<String, TSToolSetContents> fContents = new LinkedHashMap<String, TSToolSetContents>();
    private final List<Listener> fCoalescingListeners = new CopyOnWriteArrayList<Listener>();
    /**
     * Set by the first change of a burst and cleared when the posted runnable runs. Changes in
     * between share that one notification.
     */
    private boolean fUpdatePending;

    /** Adds the tool set, or replaces the one of the same name. */
    public void addToolSet(TSToolSet toolSet) {
        fToolSets.put(toolSet.getName(), toolSet);
        fContents.put(toolSet.getName(), toolSet.getContents());
        postUpdate();
    }

    public Map<String, TSToolSet> getToolSetMap() {
        return Collections.unmodifiableMap(fToolSets);
    }

    /** The current contents of the named tool set, or null. */
    public TSToolSetContents getToolSetContents(String toolSetName) {
        return fContents.get(toolSetName);
    }

    /** Records new contents for the tool set of the same name, such as a rearranged gallery. */
    public void replaceToolSetContents(TSToolSetContents contents) {
        // Keyed by the contents' own name. A name with no tool set still gets an entry here but
        // none in the tool set map.
        fContents.put(contents.getName(), contents);
        postUpdate();
    }

    public void addCoalescingListener(Listener listener) {
        fCoalescingListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        fCoalescingListeners.remove(listener);
    }

    private void postUpdate() {
        // Example: three addToolSet calls in one event-thread task post a single runnable, and
        // listeners get one event after that task ends.
        if (!fUpdatePending) {
            fUpdatePending = true;
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    // Cleared before listeners run, so a change made by a listener posts a fresh
                    // update rather than being dropped.
                    fUpdatePending = false;
                    final UpdateEvent event = new UpdateEvent(TSRegistry.this);
                    for (Listener listener : fCoalescingListeners) {
                        listener.registryUpdated(event);
                    }
                }
            });
        }
    }
}
