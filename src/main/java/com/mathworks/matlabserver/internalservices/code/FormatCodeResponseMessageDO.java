/*
 * Holds the result of a code-formatting request: the formatted text, the start and end positions
 * it covers, and the selection start, selection end and cursor position after adjustment. The
 * class stores these values and does nothing else with them. Callers create it with the
 * no-argument constructor and fill each field through its setter. equals and hashCode both use all
 * six fields, so two responses are equal only when the text and all five positions match.
 */
package com.mathworks.matlabserver.internalservices.code;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

@ExposeClass
public class FormatCodeResponseMessageDO extends AbstractResponseMessageDO {

    /**
     * Serialization checks this value against the reading class, and a mismatch raises
     * InvalidClassException, so keep it unchanged while the stored fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until set; equals and hashCode treat null as an ordinary value rather than
     * failing on it.
     */
    private String formattedCode;
    /**
     * Unset int positions default to 0, so an unset position looks the same as position 0.
     */
    private int startOfFormattedCode;
    private int endOfFormattedCode;
    private int adjustedStartOfSelection;
    private int adjustedEndOfSelection;
    private int adjustedCursorPosition;

    public FormatCodeResponseMessageDO() { }

    public String getFormattedCode() {
        return formattedCode;
    }

    public void setFormattedCode(String formattedCode) {
        this.formattedCode = formattedCode;
    }

    public int getStartOfFormattedCode() {
        return startOfFormattedCode;
    }

    public void setStartOfFormattedCode(int startOfFormattedCode) {
        this.startOfFormattedCode = startOfFormattedCode;
    }

    public int getEndOfFormattedCode() {
        return endOfFormattedCode;
    }

    public void setEndOfFormattedCode(int endOfFormattedCode) {
        this.endOfFormattedCode = endOfFormattedCode;
    }

    public int getAdjustedStartOfSelection() {
        return adjustedStartOfSelection;
    }

    public void setAdjustedStartOfSelection(int adjustedStartOfSelection) {
        this.adjustedStartOfSelection = adjustedStartOfSelection;
    }

    public int getAdjustedEndOfSelection() {
        return adjustedEndOfSelection;
    }

    public void setAdjustedEndOfSelection(int adjustedEndOfSelection) {
        this.adjustedEndOfSelection = adjustedEndOfSelection;
    }

    public int getAdjustedCursorPosition() {
        return adjustedCursorPosition;
    }

    public void setAdjustedCursorPosition(int adjustedCursorPosition) {
        this.adjustedCursorPosition = adjustedCursorPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // an instance of this class, even when every field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        FormatCodeResponseMessageDO that = (FormatCodeResponseMessageDO) o;

        if (adjustedCursorPosition != that.adjustedCursorPosition) {
            return false;
        }
        if (adjustedEndOfSelection != that.adjustedEndOfSelection) {
            return false;
        }
        if (adjustedStartOfSelection != that.adjustedStartOfSelection) {
            return false;
        }
        if (endOfFormattedCode != that.endOfFormattedCode) {
            return false;
        }
        if (startOfFormattedCode != that.startOfFormattedCode) {
            return false;
        }
        // Null-safe comparison: two null strings are equal, and null against non-null is unequal.
        if (formattedCode != null ? !formattedCode.equals(that.formattedCode) : that.formattedCode != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from the string's hash (0 if null), then folds in each int field in turn with
        // multiplier 31. For example, a null text with start 2 and every other position 0 gives 2,
        // 62, 1922, 59582, 1847042. Any field added to equals must also be folded in here.
        int result = formattedCode != null ? formattedCode.hashCode() : 0;
        result = 31 * result + startOfFormattedCode;
        result = 31 * result + endOfFormattedCode;
        result = 31 * result + adjustedStartOfSelection;
        result = 31 * result + adjustedEndOfSelection;
        result = 31 * result + adjustedCursorPosition;
        return result;
    }

}
