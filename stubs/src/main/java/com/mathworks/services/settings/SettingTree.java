/*
 * Stand-in for the host's settings service: the settings tree in memory. A node's factory values
 * come from the classpath resources /settings/<node path>.properties; a resource of an ancestor
 * node defines them too, with the rest of the path before the setting's name (in
 * /settings/parallel.properties, client.DefaultProfile is the setting DefaultProfile of the node
 * parallel.client). Nodes and values that the program adds are kept for the life of the process.
 */
package com.mathworks.services.settings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class SettingTree {
    /** Factory values by node path, then setting name. */
    private static final Map<String, Map<String, String>> FACTORY = new ConcurrentHashMap<>();
    /** Values set by the program, by node path and name ("a.b.name"). */
    private static final Map<String, Object> USER = new ConcurrentHashMap<>();
    /** The nodes, by path: factory nodes and the ones added, less the ones removed. */
    private static final Set<String> NODES = ConcurrentHashMap.newKeySet();
    /** Settings added to nodes by the program, by node path. */
    private static final Map<String, Set<String>> ADDED = new ConcurrentHashMap<>();
    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static final Map<String, List<SettingAdapter>> LISTENERS = new ConcurrentHashMap<>();

    private SettingTree() {
    }

    /** Reads the resources of the node and its ancestors; true when the node exists. */
    static synchronized boolean load(String[] path) {
        for (int i = 1; i <= path.length; i++) {
            final String resource = "/settings/" + String.join("/", java.util.Arrays.copyOf(path, i)) + ".properties";
            if (!LOADED.add(resource)) {
                continue;
            }
            try (InputStream in = SettingTree.class.getResourceAsStream(resource)) {
                if (in == null) {
                    continue;
                }
                final Properties properties = new Properties();
                properties.load(in);
                final String base = String.join(".", java.util.Arrays.copyOf(path, i));
                for (String key : properties.stringPropertyNames()) {
                    final int dot = key.lastIndexOf('.');
                    final String node = dot < 0 ? base : base + "." + key.substring(0, dot);
                    FACTORY.computeIfAbsent(node, n -> new TreeMap<>()).put(key.substring(dot + 1), properties.getProperty(key));
                    addWithAncestors(node);
                }
                addWithAncestors(base);
            } catch (IOException e) {
                // An unreadable resource defines nothing.
            }
        }
        return NODES.contains(String.join(".", path));
    }

    private static void addWithAncestors(String node) {
        for (int dot = node.indexOf('.'); dot > 0; dot = node.indexOf('.', dot + 1)) {
            NODES.add(node.substring(0, dot));
        }
        NODES.add(node);
    }

    static String factoryValue(String node, String name) {
        final Map<String, String> values = FACTORY.get(node);
        return values == null ? null : values.get(name);
    }

    static Object userValue(String key) {
        return USER.get(key);
    }

    static void setUserValue(String node, String name, Object value) {
        if (value == null) {
            USER.remove(node + "." + name);
        } else {
            USER.put(node + "." + name, value);
        }
        fire(node + "." + name, adapter -> adapter.settingChanged(new SettingChangeEvent(null, name)));
    }

    static boolean hasSetting(String node, String name) {
        return factoryValue(node, name) != null || ADDED.getOrDefault(node, new TreeSet<>()).contains(name);
    }

    static synchronized void addSetting(String node, String name, Object value) {
        ADDED.computeIfAbsent(node, n -> ConcurrentHashMap.newKeySet()).add(name);
        USER.put(node + "." + name, value);
        fireAdded(node, name);
    }

    static synchronized void addNode(String parent, String name) {
        NODES.add(parent + "." + name);
        fireAdded(parent, name);
    }

    /** Removes the node with all below it. */
    static synchronized void removeNode(String parent, String name) {
        final String node = parent + "." + name;
        NODES.removeIf(n -> n.equals(node) || n.startsWith(node + "."));
        USER.keySet().removeIf(k -> k.startsWith(node + "."));
        ADDED.keySet().removeIf(n -> n.equals(node) || n.startsWith(node + "."));
        final SettingPath parentPath = SettingPath.existing(parent);
        for (String ancestor = parent; ancestor != null; ancestor = ancestor.contains(".") ? ancestor.substring(0, ancestor.lastIndexOf('.')) : null) {
            fire(ancestor, adapter -> adapter.settingRemoved(new SettingChangeEvent(parentPath, name)));
        }
    }

    static boolean exists(String node) {
        return NODES.contains(node);
    }

    /** The names of the node's child nodes. */
    static List<String> childNodes(String node) {
        final Set<String> names = new TreeSet<>();
        for (String n : NODES) {
            if (n.startsWith(node + ".") && n.indexOf('.', node.length() + 1) < 0) {
                names.add(n.substring(node.length() + 1));
            }
        }
        return new ArrayList<>(names);
    }

    /** The names of the node's settings and child nodes. */
    static List<String> childNames(String node) {
        final Set<String> names = new TreeSet<>(childNodes(node));
        final Map<String, String> values = FACTORY.get(node);
        if (values != null) {
            names.addAll(values.keySet());
        }
        names.addAll(ADDED.getOrDefault(node, new TreeSet<>()));
        return new ArrayList<>(names);
    }

    static void addListener(String key, SettingAdapter adapter) {
        LISTENERS.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(adapter);
    }

    private static void fireAdded(String parent, String name) {
        final SettingPath parentPath = SettingPath.existing(parent);
        for (String ancestor = parent; ancestor != null; ancestor = ancestor.contains(".") ? ancestor.substring(0, ancestor.lastIndexOf('.')) : null) {
            fire(ancestor, adapter -> adapter.settingAdded(new SettingChangeEvent(parentPath, name)));
        }
    }

    private static void fire(String key, java.util.function.Consumer<SettingAdapter> call) {
        for (SettingAdapter adapter : LISTENERS.getOrDefault(key, new ArrayList<>())) {
            call.accept(adapter);
        }
    }
}
