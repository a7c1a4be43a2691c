/*
 * Records one user action on a figure canvas. cmd picks the action from the int constants, and the
 * other fields hold what that action needs: target figure, axes or text IDs, a selected point or
 * rectangle, a drag offset, 3D camera settings and a map of property values. Fields stay null
 * until their setters are called. The class only stores, compares and prints values. Nothing here
 * checks that cmd is one of the constants or that the fields an action needs are filled.
 */
package com.mathworks.matlabserver.internalservices.figure;

import com.mathworks.matlabserver.internalservices.figure.axes.camera.CameraDataDO;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * Data about a user's interaction with a figure canvas.
 */
public class FigureInteractionDO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Command codes are grouped by tens: 1 to 3 zoom, 10 and 11 pan, 20 rotate, 30 and 31 data
     * cursor, 40 reset and 50 text update. A new code must not reuse any of these values.
     */
    public static final int ZOOM_2D_IN_CMD = 1;
    public static final int ZOOM_3D_IN_CMD = 2;
    public static final int ZOOM_OUT_CMD = 3;
    public static final int PAN_2D_CMD = 10;
    public static final int PAN_3D_CMD = 11;
    public static final int ROTATE_CMD = 20;
    public static final int DATACURSOR_CMD = 30;
    public static final int DATACURSOR_VERTEX_CMD = 31;
    public static final int RESET_CMD = 40;
    public static final int UPDATE_TEXT_CMD = 50;

    /**
     * A new object reports ZOOM_2D_IN_CMD until setCmd is called, and setCmd accepts any int.
     */
    private int cmd = ZOOM_2D_IN_CMD;

    // Used with changing text
    private String textID;

    // Used for most commands
    private String axesID;
    private String figureID;

    /**
     * Each setter keeps the array it is given rather than a copy, so a caller that reuses the
     * array also changes this object.
     */
    private double[] selectedPoint;
    private double[] selectedRect;
    private double[] dragDelta;

    // Camera setup for 3D axes.
    private CameraDataDO cameraData;

    // Property values.
    private Map<String,Object> properties;

    public CameraDataDO getCameraData() {
        return cameraData;
    }

    public void setCameraData(CameraDataDO cameraData) {
        this.cameraData = cameraData;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public double[] getSelectedPoint() {
        return selectedPoint;
    }

    public void setSelectedPoint(double[] selectedPoint){
        this.selectedPoint = selectedPoint;
    }

    public double[] getSelectedRect() {
        return selectedRect;
    }

    public void setSelectedRect(double[] selectedRect) {
        this.selectedRect = selectedRect;
    }

    public double[] getDragDelta(){
        return dragDelta;
    }

    public void setDragDelta(double[] dragDelta){
        this.dragDelta = dragDelta;
    }

    public String getAxesID(){
        return axesID;
    }

    public void setAxesID(String axesID){
        this.axesID = axesID;
    }

    public String getFigureID(){
        return figureID;
    }

    public void setFigureID(String figureID){
        this.figureID = figureID;
    }

    public String getTextID(){
        return textID;
    }

    public void setTextID(String textID){
        this.textID = textID;
    }

    public int getCmd(){
        return cmd;
    }

    public void setCmd(int cmd){
        this.cmd = cmd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class comparison, so a subclass instance can compare equal
        // to a FigureInteractionDO with the same field values.
        if (!(o instanceof FigureInteractionDO)) return false;

        FigureInteractionDO that = (FigureInteractionDO) o;

        if (cmd != that.cmd) return false;
        if (axesID != null ? !axesID.equals(that.axesID) : that.axesID != null) return false;
        if (cameraData != null ? !cameraData.equals(that.cameraData) : that.cameraData != null) return false;
        // Arrays.equals treats two null arrays as equal and a null array as unequal to a non-null
        // one, so no separate null check is needed.
        if (!Arrays.equals(dragDelta, that.dragDelta)) return false;
        if (figureID != null ? !figureID.equals(that.figureID) : that.figureID != null) return false;
        if (properties != null ? !properties.equals(that.properties) : that.properties != null) return false;
        if (!Arrays.equals(selectedPoint, that.selectedPoint)) return false;
        if (!Arrays.equals(selectedRect, that.selectedRect)) return false;
        //noinspection RedundantIfStatement
        if (textID != null ? !textID.equals(that.textID) : that.textID != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Starts from cmd and folds in each field with a factor of 31, using 0 for null fields.
        // Integer overflow wraps silently, which does not affect the result's use as a hash.
        int result = cmd;
        result = 31 * result + (textID != null ? textID.hashCode() : 0);
        result = 31 * result + (axesID != null ? axesID.hashCode() : 0);
        result = 31 * result + (figureID != null ? figureID.hashCode() : 0);
        result = 31 * result + (selectedPoint != null ? Arrays.hashCode(selectedPoint) : 0);
        result = 31 * result + (selectedRect != null ? Arrays.hashCode(selectedRect) : 0);
        result = 31 * result + (dragDelta != null ? Arrays.hashCode(dragDelta) : 0);
        result = 31 * result + (cameraData != null ? cameraData.hashCode() : 0);
        result = 31 * result + (properties != null ? properties.hashCode() : 0);
        return result;
    }

    @Override
    public String toString(){
        final StringBuilder sb = new StringBuilder();
        sb.append("FigureInteractionDO");
        sb.append("{cmd=").append(cmd);
        sb.append(", textID='").append(textID).append('\'');
        sb.append(", axesID='").append(axesID).append('\'');
        sb.append(", figureID='").append(figureID).append('\'');
        // Arrays print as bare comma-separated values with no brackets, or as null when absent. A
        // selectedPoint of {1.0, 2.5} prints selectedPoint=1.0, 2.5, and an empty array prints
        // nothing after the equals sign.
        sb.append(", selectedPoint=").append(selectedPoint == null ? "null" : "");
        for(int i = 0; selectedPoint != null && i < selectedPoint.length; ++i)
            sb.append(i == 0 ? "" : ", ").append(selectedPoint[i]);
        sb.append(", selectedRect=").append(selectedRect == null ? "null" : "");
        for(int i = 0; selectedRect != null && i < selectedRect.length; ++i)
            sb.append(i == 0 ? "" : ", ").append(selectedRect[i]);
        sb.append(", dragDelta=").append(dragDelta == null ? "null" : "");
        for(int i = 0; dragDelta != null && i < dragDelta.length; ++i)
            sb.append(i == 0 ? "" : ", ").append(dragDelta[i]);
        sb.append(", cameraData=").append(cameraData);
        sb.append(", properties=").append(properties);
        sb.append('}');
        return sb.toString();
    }
}
