/*
 * Describes one candidate layout of a section, measured and built for a given tab, section index
 * and height.
 */
package com.mathworks.toolstrip;

import javax.swing.JComponent;

/**
 * One way of laying out a section.
 */
public interface ToolstripSectionLayout {
    int getPreferredWidth(ToolstripTab tab, int index, int height);

    /** Lays the section out and returns the component that shows it. */
    JComponent layout(ToolstripTab tab, int index, int height);
}
