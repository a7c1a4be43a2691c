/*
 * Carries a figure response: a list of figure data objects, the ID of the currently selected
 * figure and cursor data, on top of a response base class that supplies getFault. Figures are held
 * in a mutable ArrayList that addFigureData and removeFigureData change in place, while the array
 * getter and setter copy between an array and that list. equals and hashCode use only the three
 * fields declared here, so the fault is ignored, yet toString prints it.
 */
package com.mathworks.matlabserver.internalservices.figure;

import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.util.ArrayList;
import java.util.List;

public class FigureResponseMessageDO extends AbstractResponseMessageDO {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list so addFigureData works on a new instance without first calling
     * setFigureData; setFigureData later swaps in a fresh list.
     */
    private List<FigureDataDO> figureDataList = new ArrayList<FigureDataDO>();

    private String currentlySelectedFigureID;

    private CursorDataDO cursorData;
    
    public FigureResponseMessageDO() {
    }

    public void addFigureData(FigureDataDO figureData) {
        figureDataList.add(figureData);
    }

    public void removeFigureData(FigureDataDO figureData) {
        // Removes only the first element equal to the argument by equals, and does nothing if no
        // element matches.
        figureDataList.remove(figureData);
    }

    public CursorDataDO getCursorData() {
        return cursorData;
    }

    public void setCursorData(CursorDataDO cursorData) {
        this.cursorData = cursorData;
    }

    public FigureDataDO[] getFigureData() {
        // Builds a new array on each call, so writing into the returned array leaves the list
        // unchanged, though the element objects are shared.
        return figureDataList.toArray(new FigureDataDO[0]);
    }

    public void setFigureData(FigureDataDO[] figureData) {
        figureDataList = new ArrayList<FigureDataDO>();
        // A null array throws NullPointerException from the for-each, after the old list is
        // already replaced; null elements are added as they are, in order.
        for (FigureDataDO f : figureData) {
            figureDataList.add(f);
        }
    }

    public String getCurrentlySelectedFigureID() {
        return currentlySelectedFigureID;
    }

    public void setCurrentlySelectedFigureID(String currentlySelectedFigureID) {
        this.currentlySelectedFigureID = currentlySelectedFigureID;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so a subclass instance is never equal to this one even with
        // matching fields.
        if (o == null || getClass() != o.getClass()) return false;

        FigureResponseMessageDO that = (FigureResponseMessageDO) o;

        if (currentlySelectedFigureID != null ? !currentlySelectedFigureID
            .equals(that.currentlySelectedFigureID) : that.currentlySelectedFigureID != null)
            return false;
        if (cursorData != null ? !cursorData.equals(that.cursorData)
            : that.cursorData != null)
            return false;
        if (figureDataList != null ? !figureDataList.equals(that.figureDataList)
            : that.figureDataList != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Field order here (list, ID, cursor) fixes the hash; swapping two steps changes every
        // hash value.
        int result = figureDataList != null ? figureDataList.hashCode() : 0;
        result = 31 * result + (currentlySelectedFigureID != null ? currentlySelectedFigureID.hashCode() : 0);
        result = 31 * result + (cursorData != null ? cursorData.hashCode() : 0);
        return result;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("FigureResponseMessageDO");
        sb.append("{figureDataList=").append(figureDataList);
        sb.append(", currentlySelectedFigureID='").append(currentlySelectedFigureID).append('\'');
        sb.append(", cursorData=").append(cursorData);
        // The fault is shown for diagnostics but plays no part in equals or hashCode.
        sb.append(", faultCode=").append(getFault());
        sb.append('}');
        return sb.toString();
    }
    
}
