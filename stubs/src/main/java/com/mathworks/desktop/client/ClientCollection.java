/*
 * Stand-in for the desktop host's client framework: an ordered collection of clients, found by
 * index or name, that tells its listeners of each change.
 */
package com.mathworks.desktop.client;

public interface ClientCollection<T extends Client> extends Iterable<T> {
    void add(T client);

    void add(int index, T client);

    boolean remove(T client);

    T get(int index);

    /** The client of that name, or null. */
    T get(String name);

    int indexOf(T client);

    int size();

    void addClientCollectionListener(ClientCollectionListener<T> listener);
}
