/*
 * Stand-in for the host editor's parse tree of code (the parser is native and not here): no code
 * parses, so the tree is never valid and has no nodes.
 */
package com.mathworks.widgets.text.mcode;

import java.util.ArrayList;
import java.util.List;

public final class MTree {
    public enum NodeType { CELL_TITLE }

    /** A node of the tree. */
    public interface Node {
    }

    private MTree() {
    }

    public static MTree parse(String code) {
        return new MTree();
    }

    public boolean isValid() {
        return false;
    }

    public List<Node> findAsList(NodeType type) {
        return new ArrayList<Node>();
    }
}
