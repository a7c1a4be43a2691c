/*
 * Serializable name and value pair of strings. Equality, hash and toString all use both fields,
 * and either field may be null.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * A name and value pair of a window property kept with a session.
 */
@ExposeClass
public class PropertyDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PropertyDO that = (PropertyDO) o;

        // Both name and value must match, so two properties with one name but different values are
        // unequal.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (name != null ? name.hashCode() : 0);
        // With name "a" (hash 97) and value null, the hash is 31*97+0 = 3007.
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // With both fields unset this prints PropertyDO{name=null, value=null}.
        return "PropertyDO{" +
                "name=" + name +
                ", value=" + value +
                '}';
    }
}
