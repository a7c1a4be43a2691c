/*
 * Serializable holder for one data cursor: its label text, the IDs of its figure and axes, and its
 * vertex point as a double array. It only carries values; the setters do no checks.
 */
package com.mathworks.matlabserver.internalservices.figure;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A class to serialize the state of doing data cursors or not (and related info)
 */
public class CursorDataDO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String text;
    private String figureID;
    private String axesID;
    private double[] vertexPoint;

    public String getAxesID() {
        return axesID;
    }

    public void setAxesID(String axesID) {
        this.axesID = axesID;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFigureID() {
        return figureID;
    }

    public void setFigureID(String figureID) {
        this.figureID = figureID;
    }

    public double[] getVertexPoint() {
        return vertexPoint;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show through getVertexPoint
     * and change equals and hashCode results.
     */
    public void setVertexPoint(double[] point) {
        vertexPoint = point;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CursorDataDO that = (CursorDataDO) o;

        if (axesID != null ? !axesID.equals(that.axesID) : that.axesID != null) return false;
        if (figureID != null ? !figureID.equals(that.figureID) : that.figureID != null) return false;
        // Arrays.equals compares the points element by element, so two cursors holding separate
        // arrays that both contain {1.0, 2.0} are equal.
        if (vertexPoint != null ? !Arrays.equals(vertexPoint, that.vertexPoint) : that.vertexPoint != null)
            return false;
        //noinspection RedundantIfStatement
        if (text != null ? !text.equals(that.text) : that.text != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, with Arrays.hashCode for the point, so equal arrays
        // give equal hashes.
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (figureID != null ? figureID.hashCode() : 0);
        result = 31 * result + (axesID != null ? axesID.hashCode() : 0);
        result = 31 * result + (vertexPoint != null ? Arrays.hashCode(vertexPoint) : 0);
        return result;
    }
}
