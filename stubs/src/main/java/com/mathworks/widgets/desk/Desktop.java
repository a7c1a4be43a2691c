/*
 * Stand-in for the host's desktop: keeps the clients it was given by title and shows each in a
 * window of its own. Closing a client's window tells the client's listeners.
 */
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

public class Desktop {
    private final Map<String, JFrame> windows = new ConcurrentHashMap<>();
    private final Map<Component, List<DTClientListener>> listeners = new ConcurrentHashMap<>();
    private final Map<String, List<DTClientListener>> titleListeners = new ConcurrentHashMap<>();
    private final DTWindowRegistry windowRegistry = new DTWindowRegistry();
    private DTFrame mainFrame;

    public synchronized DTFrame getMainFrame() {
        if (mainFrame == null) {
            mainFrame = new DTFrame("Desktop");
        }
        return mainFrame;
    }

    public void addClient(final Component client, String title, boolean show, DTLocation location, boolean allowClose) {
        final JFrame window = new JFrame(title);
        window.setName(title);
        window.getContentPane().add(client);
        window.setSize(800, 600);
        window.setDefaultCloseOperation(allowClose ? JFrame.DISPOSE_ON_CLOSE : JFrame.DO_NOTHING_ON_CLOSE);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                for (DTClientListener listener : listenersOf(client, title)) {
                    listener.clientClosed(new DTClientEvent(client));
                }
            }
        });
        windows.put(title, window);
        if (show) {
            window.setVisible(true);
        }
        for (DTClientListener listener : listenersOf(client, title)) {
            listener.clientOpened(new DTClientEvent(client));
        }
    }

    private List<DTClientListener> listenersOf(Component client, String title) {
        final List<DTClientListener> all = new ArrayList<>(listeners.getOrDefault(client, new ArrayList<>()));
        all.addAll(titleListeners.getOrDefault(title, new ArrayList<>()));
        return all;
    }

    /** The client shown under the title, or null. */
    public Component getClient(String title) {
        final JFrame window = windows.get(title);
        return window == null ? null : window.getContentPane().getComponent(0);
    }

    public boolean isClientShowing(Component client) {
        return client != null && client.isShowing();
    }

    /** Listens to the client of that title, whenever it is added. */
    public void addClientListener(String title, DTClientListener listener) {
        titleListeners.computeIfAbsent(title, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public DTWindowRegistry getWindowRegistry() {
        return windowRegistry;
    }

    public void showClient(String title) {
        final JFrame window = windows.get(title);
        if (window != null) {
            window.setVisible(true);
            window.toFront();
        }
    }

    public boolean hasClient(String title) {
        return windows.containsKey(title);
    }

    public void removeClient(String title) {
        final JFrame window = windows.remove(title);
        if (window != null) {
            window.dispose();
        }
    }

    /** The client shown under the title, or null; the stand-in keeps no groups of clients. */
    public Component getClient(String title, String group) {
        final JFrame window = windows.get(title);
        return window == null ? null : window.getContentPane().getComponent(0);
    }

    /** The client whose component name is name, or null. */
    public Component getClientByName(String name) {
        for (JFrame window : windows.values()) {
            final Component client = window.getContentPane().getComponent(0);
            if (name.equals(client.getName())) {
                return client;
            }
        }
        return null;
    }

    public void addClientListener(Component client, DTClientListener listener) {
        listeners.computeIfAbsent(client, c -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeClientListener(Component client, DTClientListener listener) {
        final List<DTClientListener> list = listeners.get(client);
        if (list != null) {
            list.remove(listener);
        }
    }
}
