/*
 * Stand-in for the host's simple DOM (com.mathworks.mwswing): a list of elements.
 */
package com.mathworks.mwswing;

import java.util.Vector;

public class SimpleNodeList extends Vector<SimpleElement> {
    public int getLength() {
        return size();
    }

    public SimpleElement item(int index) {
        return get(index);
    }
}
