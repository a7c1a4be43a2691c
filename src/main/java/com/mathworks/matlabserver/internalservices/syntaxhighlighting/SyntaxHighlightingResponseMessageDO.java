/*
 * Response message holding a validity flag and three int arrays (tokens, offsets, cell locations),
 * stored and returned by reference without copying. equals compares the arrays by content and
 * hashCode folds their content hashes together with the flag, so two responses built from separate
 * but identical arrays compare equal.
 */
package com.mathworks.matlabserver.internalservices.syntaxhighlighting;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.Arrays;

@ExposeClass
public class SyntaxHighlightingResponseMessageDO extends AbstractResponseMessageDO {
    private static final long serialVersionUID = 1l;

    private boolean validTree;
    private int[] tokens;
    private int[] offsets;
    private int[] cellLocations;

    public void setTokens(int[] tokens) {
        this.tokens = tokens;
    }

    public int[] getTokens() {
        return this.tokens;
    }

    public void setOffsets(int[] offsets) {
        this.offsets = offsets;
    }

    public int[] getOffsets() {
        return this.offsets;
    }

    public void setCellLocations(int[] cellLocations) {
        this.cellLocations = cellLocations;
    }

    public int[] getCellLocations() {
        return this.cellLocations;
    }

    public void setValidTree(boolean isValid) {
        this.validTree = isValid;
    }

    public boolean isValidTree() {
        return this.validTree;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SyntaxHighlightingResponseMessageDO that = (SyntaxHighlightingResponseMessageDO) o;

        // Arrays.equals treats two null arrays as equal and a null array against a non-null one as
        // unequal.
        if (!Arrays.equals(offsets, that.offsets)) return false;
        if (!Arrays.equals(tokens, that.tokens)) return false;
        if (!Arrays.equals(cellLocations, that.cellLocations)) return false;
        if (validTree != that.validTree) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Each term is multiplied by 31 before the next is added; with all three arrays null and
        // validTree true the steps give 0, 0, 0 and then 31*0+1 = 1.
        int result = tokens != null ? Arrays.hashCode(tokens) : 0;
        result = 31 * result + (offsets != null ? Arrays.hashCode(offsets) : 0);
        result = 31 * result + (cellLocations != null ? Arrays.hashCode(cellLocations) : 0);
        result = 31 * result + (validTree ? 1 : 0);
        return result;
    }
}
