/*
 * Keeps the ordered tools of a quick access bar, keyed by tool path, with each tool's display
 * condition and label flag. Edits go through addTool, insertTool, removeTool and setLabelVisible.
 * Each edit that changes something fires one ChangeEvent synchronously to every listener. The
 * filtering copy constructor shares Tool objects with its source, not copies of them.
 */
package com.mathworks.toolstrip.factory;

import com.mathworks.util.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tools of a quick access bar, in order, by tool path; each with when it is shown and whether
 * its label is. Listeners hear of every change.
 */
public class QuickAccessConfiguration {
    /**
     * When a tool is shown on the bar.
     */
    public enum DisplayCondition {
        ALWAYS,
        WHEN_TAB_PRESENT,
        WHEN_TOOLSTRIP_MINIMIZED
    }

    public enum ChangeType {
        ADDED,
        REMOVED,
        LABEL_VISIBILITY
    }

    /**
     * A tool on the bar, or a separator.
     */
    public static class Tool {
        /**
         * Null for a separator, which isSeparator tests.
         */
        private final TSToolPath fPath;
        private final DisplayCondition fDisplayCondition;
        /**
         * Starts false. It changes only through the outer class's setLabelVisible, which writes
         * this private field.
         */
        private boolean fLabelVisible;

        private Tool(TSToolPath path, DisplayCondition displayCondition) {
            fPath = path;
            fDisplayCondition = displayCondition;
        }

        public TSToolPath getPath() {
            return fPath;
        }

        public boolean isSeparator() {
            return fPath == null;
        }

        public DisplayCondition getDisplayCondition() {
            return fDisplayCondition;
        }

        public boolean isLabelVisible() {
            return fLabelVisible;
        }
    }

    /**
     * A change of one tool.
     */
    public static class ChangeEvent {
        private final ChangeType fType;
        private final Tool fTool;

        private ChangeEvent(ChangeType type, Tool tool) {
            fType = type;
            fTool = tool;
        }

        public ChangeType getType() {
            return fType;
        }

        public Tool getTool() {
            return fTool;
        }
    }

    public interface ChangeListener {
        void configurationChanged(ChangeEvent event);
    }

    private final List<Tool> fTools = new ArrayList<Tool>();
    /**
     * Copy-on-write, so a listener can add or remove listeners during a notification without
     * disturbing the loop in fireChange.
     */
    private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();

    public QuickAccessConfiguration() {
    }

    /**
     * A copy holding the tools of the configuration that the filter accepts, and its separators.
     */
    public QuickAccessConfiguration(QuickAccessConfiguration configuration, Predicate<TSToolPath> filter) {
        // Adds the source's own Tool objects, so a label flag changed through either configuration
        // shows in both, though only the one changed fires an event. Listeners are not copied.
        for (Tool tool : configuration.fTools) {
            // Separators are kept without calling the filter, so the filter never receives a null
            // path.
            if (tool.isSeparator() || filter.accept(tool.getPath())) {
                fTools.add(tool);
            }
        }
    }

    public List<Tool> getTools() {
        // A read-only view of the live list that reflects later adds and removes.
        return Collections.unmodifiableList(fTools);
    }

    public boolean containsTool(TSToolPath path) {
        return find(path) != null;
    }

    /** Appends the tool, shown always; a tool already on the bar stays where it is. */
    public void addTool(TSToolPath path) {
        // Example: with tools A and B, addTool(C) inserts at index 2. addTool(A) changes nothing
        // and fires no event.
        insertTool(fTools.size(), path);
    }

    public void insertTool(int index, TSToolPath path) {
        // Duplicates are ignored with no event. A null path is never found, so each call with null
        // adds another separator. The index must be from 0 to size, or ArrayList throws.
        if (!containsTool(path)) {
            // Tools added here always get ALWAYS. No method here sets any other condition.
            final Tool tool = new Tool(path, DisplayCondition.ALWAYS);
            fTools.add(index, tool);
            fireChange(ChangeType.ADDED, tool);
        }
    }

    public void removeTool(TSToolPath path) {
        final Tool tool = find(path);
        if (tool != null) {
            // Tool does not override equals, so this removes that exact object.
            fTools.remove(tool);
            fireChange(ChangeType.REMOVED, tool);
        }
    }

    public boolean isLabelVisible(TSToolPath path) {
        final Tool tool = find(path);
        return tool != null && tool.isLabelVisible();
    }

    public void setLabelVisible(TSToolPath path, boolean visible) {
        final Tool tool = find(path);
        // Fires only on a real change. Unknown paths, including null, are ignored, so separators
        // cannot be changed or removed by path.
        if (tool != null && tool.fLabelVisible != visible) {
            tool.fLabelVisible = visible;
            fireChange(ChangeType.LABEL_VISIBILITY, tool);
        }
    }

    public void addListener(ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeListener(ChangeListener listener) {
        fListeners.remove(listener);
    }

    /** Tools are matched by TSToolPath.equals: the last tool and its tool set, or the name of a common tool. */
    private Tool find(TSToolPath path) {
        for (Tool tool : fTools) {
            // Separators are skipped before equals is called, because their path is null.
            if (!tool.isSeparator() && tool.getPath().equals(path)) {
                return tool;
            }
        }
        return null;
    }

    private void fireChange(ChangeType type, Tool tool) {
        // One event object goes to every listener, in registration order, on the calling thread.
        final ChangeEvent event = new ChangeEvent(type, tool);
        for (ChangeListener listener : fListeners) {
            listener.configurationChanged(event);
        }
    }
}
