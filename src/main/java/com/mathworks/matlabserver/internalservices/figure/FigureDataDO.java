/*
 * Identifies one figure by an ID string. Equality and hash depend on that ID alone.
 */
package com.mathworks.matlabserver.internalservices.figure;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;

import java.io.Serializable;

/**
 * The data of one figure.
 */
@ExposeClass
public class FigureDataDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String figureID;

    public String getFigureID() {
        return figureID;
    }

    public void setFigureID(String figureID) {
        this.figureID = figureID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FigureDataDO that = (FigureDataDO) o;

        if (figureID != null ? !figureID.equals(that.figureID) : that.figureID != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null ID hashes to 0, and two instances with null IDs are equal.
        int result = (figureID != null ? figureID.hashCode() : 0);
        return result;
    }
}
