/*
 * Request message for figure work. cmd is limited to the constants GET_ALL_CMD, SELECT_CMD and
 * CLOSE_CMD. The request carries a target figure ID, per-figure data, default view data and an
 * array of canvas interactions. getFigureDataForFigureID finds the figure data for an ID, and
 * hasDataForFigureID reports whether that lookup found anything.
 */
package com.mathworks.matlabserver.internalservices.figure;

import com.mathworks.matlabserver.internalservices.annotations.Dependencies;
import com.mathworks.matlabserver.internalservices.annotations.DependencyTypes;
import com.mathworks.matlabserver.internalservices.message.AbstractComputeRequestMessageDO;

import java.util.Arrays;

@Dependencies({DependencyTypes.INTERPRETER,DependencyTypes.PATH})
public class FigureRequestMessageDO extends AbstractComputeRequestMessageDO {
    private static final long serialVersionUID = 1L;

    public static final int GET_ALL_CMD = 0;
    public static final int SELECT_CMD = 1;
    public static final int CLOSE_CMD = 2;

    private String figureID;
    // Holds GET_ALL_CMD (0) until setCmd is called.
    private int cmd = GET_ALL_CMD;
    private FigureDataDO[] figureData;
    private FigureViewDataDO defaultViewData;
    private FigureInteractionDO[] figureInteraction;

    public FigureInteractionDO[] getFigureInteraction() {
        return figureInteraction;
    }

    public void setFigureInteraction(FigureInteractionDO[] figureInteraction) {
        this.figureInteraction = figureInteraction;
    }

    public FigureDataDO[] getFigureData() {
        return figureData;
    }

    public void setFigureData(FigureDataDO[] figureData) {
        this.figureData = figureData;
    }

    public String getFigureID() {
        return figureID;
    }

    public void setFigureID(String figureID) {
        this.figureID = figureID;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        // Accepts only 0, 1 and 2. Any other value, such as 3, throws IllegalStateException and
        // leaves the earlier cmd in place.
        switch (cmd) {
            case GET_ALL_CMD:
            case SELECT_CMD:
            case CLOSE_CMD:
                this.cmd = cmd;
                this.cmd = cmd;
                break;
            default:
                throw new IllegalStateException();
        }
    }

    public FigureViewDataDO getDefaultViewData() {
        return defaultViewData;
    }

    public void setDefaultViewData(FigureViewDataDO defaultViewData) {
        this.defaultViewData = defaultViewData;
    }

    public boolean hasDataForFigureID(String figureID) {
        return getFigureDataForFigureID(figureID) != null;
    }

    // Returns null when figureID or figureData is null or no entry matches. Otherwise it returns
    // the first entry in array order whose ID equals figureID, so a later entry with the same ID
    // is never returned. figureData must not hold null entries, since getFigureID is called on
    // each one.
    public FigureDataDO getFigureDataForFigureID(String figureID) {
        FigureDataDO data = null;
        if (figureID != null && figureData != null) {
            for (FigureDataDO testData : figureData) {
                if (figureID.equals(testData.getFigureID())) {
                    data = testData;
                    break;
                }
            }
        }
        return data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FigureRequestMessageDO)) return false;

        FigureRequestMessageDO that = (FigureRequestMessageDO) o;

        if (cmd != that.cmd) return false;
        if (defaultViewData != null ? !defaultViewData.equals(that.defaultViewData) : that.defaultViewData != null)
            return false;
        // Arrays.equals compares figureData and figureInteraction element by element through each
        // element's equals, and treats two null arrays as equal.
        if (!Arrays.equals(figureData, that.figureData)) return false;
        if (figureID != null ? !figureID.equals(that.figureID) : that.figureID != null) return false;
        //noinspection RedundantIfStatement
        if (!Arrays.equals(figureInteraction, that.figureInteraction)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, using Arrays.hashCode for the two
        // arrays.
        int result = figureID != null ? figureID.hashCode() : 0;
        result = 31 * result + cmd;
        result = 31 * result + (figureData != null ? Arrays.hashCode(figureData) : 0);
        result = 31 * result + (defaultViewData != null ? defaultViewData.hashCode() : 0);
        result = 31 * result + (figureInteraction != null ? Arrays.hashCode(figureInteraction) : 0);
        return result;
    }
}
