/*
 * Stand-in for the desktop host's client framework: a ClientCollection that holds each client at
 * most once; adding one already there moves it.
 */
package com.mathworks.desktop.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UniqueClientCollection<T extends Client> implements ClientCollection<T> {
    private final List<T> fClients = new ArrayList<T>();
    private final List<ClientCollectionListener<T>> fListeners = new CopyOnWriteArrayList<ClientCollectionListener<T>>();

    public void add(T client) {
        add(fClients.size(), client);
    }

    public void add(int index, T client) {
        if (fClients.contains(client)) {
            move(client, Math.min(index, fClients.size() - 1));
            return;
        }
        fClients.add(index, client);
        for (ClientCollectionListener<T> listener : fListeners) {
            listener.clientAdded(new ClientCollectionListener.Added<T>(client, index));
        }
    }

    public boolean remove(T client) {
        final int index = fClients.indexOf(client);
        if (index < 0) {
            return false;
        }
        fClients.remove(index);
        for (ClientCollectionListener<T> listener : fListeners) {
            listener.clientRemoved(new ClientCollectionListener.Removed<T>(client, index));
        }
        return true;
    }

    private void move(T client, int dstIndex) {
        final int index = fClients.indexOf(client);
        if (index < 0 || index == dstIndex) {
            return;
        }
        fClients.remove(index);
        fClients.add(dstIndex, client);
        for (ClientCollectionListener<T> listener : fListeners) {
            listener.clientMoved(new ClientCollectionListener.Moved<T>(client, index, dstIndex));
        }
    }

    public T get(int index) {
        return fClients.get(index);
    }

    public T get(String name) {
        for (T client : fClients) {
            if (client.getName().equals(name)) {
                return client;
            }
        }
        return null;
    }

    public int indexOf(T client) {
        return fClients.indexOf(client);
    }

    public int size() {
        return fClients.size();
    }

    public Iterator<T> iterator() {
        return Collections.unmodifiableList(new ArrayList<T>(fClients)).iterator();
    }

    public void addClientCollectionListener(ClientCollectionListener<T> listener) {
        fListeners.add(listener);
    }
}
