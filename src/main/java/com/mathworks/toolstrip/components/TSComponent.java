package com.mathworks.toolstrip.components;

import org.jetbrains.annotations.NotNull;

/**
 * A component that a toolstrip section can lay out in several ways: vertically, horizontally in a
 * column, with or without its label.
 */
public interface TSComponent {
    /** The ways this component can be laid out. */
    @NotNull
    LayoutMode getSupportedLayoutMode();

    /** The width this component wants in the given layout mode at the given height. */
    int getPreferredWidth(@NotNull LayoutMode layoutMode, int heightHint);

    /** Whether this component may share a column with the other one. */
    boolean canBeGroupedWith(@NotNull TSComponent other);
}
