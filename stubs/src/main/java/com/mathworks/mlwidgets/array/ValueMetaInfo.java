/*
 * Stand-in for the host's description of a variable's value as the engine reports it: size,
 * number of dimensions, class id and attribute flags.
 */
package com.mathworks.mlwidgets.array;

public interface ValueMetaInfo {
    int getRowCount();

    int getColumnCount();

    int getDims();

    int getClassID();

    int getAttributes();
}
