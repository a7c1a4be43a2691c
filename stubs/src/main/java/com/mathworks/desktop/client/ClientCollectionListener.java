/*
 * Stand-in for the desktop host's client framework: told when clients are added to, removed from
 * or moved within a ClientCollection.
 */
package com.mathworks.desktop.client;

import java.util.EventListener;

public interface ClientCollectionListener<T extends Client> extends EventListener {
    void clientAdded(Added<T> added);

    void clientRemoved(Removed<T> removed);

    void clientMoved(Moved<T> moved);

    class Event<T extends Client> {
        private final T fClient;
        private final int fIndex;

        Event(T client, int index) {
            fClient = client;
            fIndex = index;
        }

        public T getClient() {
            return fClient;
        }

        public int getIndex() {
            return fIndex;
        }
    }

    class Added<T extends Client> extends Event<T> {
        public Added(T client, int index) {
            super(client, index);
        }
    }

    class Removed<T extends Client> extends Event<T> {
        public Removed(T client, int index) {
            super(client, index);
        }
    }

    class Moved<T extends Client> extends Event<T> {
        private final int fDstIndex;

        public Moved(T client, int index, int dstIndex) {
            super(client, index);
            fDstIndex = dstIndex;
        }

        public int getDstIndex() {
            return fDstIndex;
        }
    }
}
