/*
 * A serializable value object describing a variable for the variable editor: its name, whether it
 * exists, its width and height, and a description. Equality rests on name and existence alone:
 * equals and hashCode ignore size and description, so two infos for the same existing variable are
 * equal whatever their dimensions.
 */
package com.mathworks.matlabserver.internalservices.variableeditor;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * What the variable editor shows about a variable besides its content.
 */
@ExposeClass
public class VariableMetaInfoDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean exists;
    private int width;
    private int height;
    private String description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VariableMetaInfoDO that = (VariableMetaInfoDO) o;

        // Null names match each other; width, height and description are never compared.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (exists != that.exists) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (name != null ? name.hashCode() : 0);
        // Example: an existing variable named x hashes to 31 * "x".hashCode() + 1; a missing one
        // gives the same value without the 1.
        result = 31 * result + (exists ? 1 : 0);
        return result;
    }
}
