/*
 * Stand-in for the host's settings service: a node of the settings tree, such as matlab.addons.
 * A node is defined by the classpath resource /settings/<node path>.properties, which holds the
 * factory value of each of its settings, or by the resource of an ancestor node (see
 * SettingTree); nodes the program adds are in the tree too.
 */
package com.mathworks.services.settings;

import com.mathworks.mvm.MVM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SettingPath {
    private final String[] names;
    private final String path;

    public SettingPath(MVM mvm, String[] path) throws SettingNotFoundException {
        this(path);
        checkExists();
    }

    /** The node at the path; whether it exists is found when it is used. */
    public SettingPath(String[] path) {
        this.names = path.clone();
        this.path = String.join(".", path);
        SettingTree.load(path);
    }

    public SettingPath(SettingPath parent, String[] path) throws SettingNotFoundException {
        this(concat(parent.names, path));
        checkExists();
    }

    private SettingPath(String[] names, boolean existing) {
        this.names = names;
        this.path = String.join(".", names);
    }

    /** The node at a path known to exist. */
    static SettingPath existing(String path) {
        return new SettingPath(path.split("\\."), true);
    }

    private static String[] concat(String[] first, String[] second) {
        final String[] all = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }

    String getPath() {
        return path;
    }

    String getFactoryValue(String name) {
        return SettingTree.factoryValue(path, name);
    }

    /** The number of names in the path. */
    public int size() {
        return names.length;
    }

    /** The name at a place in the path. */
    public String get(int index) {
        return names[index];
    }

    /** The names of the node's settings and child nodes. */
    public String[] getChildNames() throws SettingNotFoundException {
        checkExists();
        return SettingTree.childNames(path).toArray(new String[0]);
    }

    /** The node's child nodes. */
    public List<SettingPath> getChildPaths() throws SettingNotFoundException {
        checkExists();
        final List<SettingPath> children = new ArrayList<>();
        for (String child : SettingTree.childNodes(path)) {
            children.add(new SettingPath(concat(names, new String[]{child}), true));
        }
        return children;
    }

    /** Adds a setting with a value to the node. */
    public void addSetting(String name, Object value) throws SettingNotFoundException {
        checkExists();
        SettingTree.addSetting(path, name, value);
    }

    /** Adds a child node, or finds the one there. */
    public SettingPath addNode(String name) throws SettingNotFoundException {
        checkExists();
        if (!SettingTree.exists(path + "." + name)) {
            SettingTree.addNode(path, name);
        }
        return new SettingPath(concat(names, new String[]{name}), true);
    }

    /** Removes a child node with all below it. */
    public void removeNode(String name) throws SettingNotFoundException {
        checkExists();
        if (!SettingTree.exists(path + "." + name)) {
            throw new SettingNotFoundException("No settings node " + path + "." + name);
        }
        SettingTree.removeNode(path, name);
    }

    /** Listens to the settings and nodes added or removed below this node. */
    public void addListener(SettingAdapter listener) throws SettingNotFoundException {
        checkExists();
        SettingTree.addListener(path, listener);
    }

    private void checkExists() throws SettingNotFoundException {
        if (!SettingTree.exists(path)) {
            throw new SettingNotFoundException("No settings node " + path);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SettingPath && ((SettingPath) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
