/*
 * Serializable wrapper around one session name string. Equality, hash and toString depend on that
 * string alone.
 */
package com.mathworks.matlabserver.internalservices.session;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * The name of a saved session.
 */
@ExposeClass
public class SessionNameDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionNameDO that = (SessionNameDO) o;

        // Two wrappers with null names are equal, and a null name never equals a set one.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash is the name's String hash, or 0 when the name is null.
        int result = (name != null ? name.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // A name "s" prints as SessionNameDO{name=s}.
        return "SessionNameDO{" +
                "name=" + name +
                '}';
    }
}
