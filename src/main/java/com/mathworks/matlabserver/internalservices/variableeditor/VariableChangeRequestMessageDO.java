/*
 * Compute request data object describing a block of values to write into a variable: the
 * variable's name, the row and column where the block starts, and a two-dimensional array of value
 * texts. Equality and hash compare the array deeply, element by element, so two requests built
 * from separate arrays with the same texts are equal.
 */
package com.mathworks.matlabserver.internalservices.variableeditor;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

import java.util.Arrays;

/**
 * Message to change one value of a variable in the variable editor.
 */
@ExposeClass
public class VariableChangeRequestMessageDO extends AbstractComputeRequestMessageDO {

    private static final long serialVersionUID = 1L;

    private String variableName;
    /**
     * The start indices default to 0 when unset, and the code sets no range on them.
     */
    private int startRow;
    private int startColumn;
    // The new values' texts by row, then column, from the start row and column on.
    private String[][] valueText;

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public String[][] getValueText() {
        return valueText;
    }

    /**
     * The array is stored as given, not copied, so later changes to it change this request and its
     * hash.
     */
    public void setValueText(String[][] valueText) {
        this.valueText = valueText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VariableChangeRequestMessageDO that = (VariableChangeRequestMessageDO) o;

        if (variableName != null ? !variableName.equals(that.variableName) : that.variableName != null) return false;
        if (startRow != that.startRow) return false;
        if (startColumn != that.startColumn) return false;
        if (!Arrays.deepEquals(valueText, that.valueText)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (variableName != null ? variableName.hashCode() : 0);
        result = 31 * result + startRow;
        result = 31 * result + startColumn;
        // deepHashCode hashes nested contents, so equal texts in separate arrays give one hash,
        // which matches deepEquals above.
        result = 31 * result + Arrays.deepHashCode(valueText);
        return result;
    }
}
