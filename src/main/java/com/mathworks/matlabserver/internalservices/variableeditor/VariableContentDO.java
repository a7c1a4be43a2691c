/*
 * A serializable value object holding a variable's content for the variable editor: its values, of
 * any type, and a read-only text. Equality and hash code use both fields, null-safely, so two
 * instances with the same values and the same text are equal.
 */
package com.mathworks.matlabserver.internalservices.variableeditor;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * The content of a variable shown in the variable editor.
 */
@ExposeClass
public class VariableContentDO implements Serializable {

    /**
     * Version of the serialized form; changing it makes instances serialized under the old number
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private Object values;
    private String readOnlyText;

    public Object getValues() {
        return values;
    }

    public void setValues(Object values) {
        this.values = values;
    }

    public String getReadOnlyText() {
        return readOnlyText;
    }

    public void setReadOnlyText(String readOnlyText) {
        this.readOnlyText = readOnlyText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VariableContentDO that = (VariableContentDO) o;

        // Two nulls match; otherwise the result rests on the values object's own equals, so an
        // array held here compares by identity.
        if (values != null ? !values.equals(that.values) : that.values != null) return false;
        if (readOnlyText != null ? !readOnlyText.equals(that.readOnlyText) : that.readOnlyText != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Computes 31 * hash(values) + hash(readOnlyText), with a null field counting as 0, which
        // keeps the hash consistent with equals.
        int result = (values != null ? values.hashCode() : 0);
        result = 31 * result + (readOnlyText != null ? readOnlyText.hashCode() : 0);
        return result;
    }
}
