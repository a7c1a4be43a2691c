/*
 * Stand-in for the host's complex double value of a variable editor cell.
 */
package com.mathworks.widgets.spreadsheet.data;

public interface ComplexScalarDouble {
    double doubleValueReal();
}
