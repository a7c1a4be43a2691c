/*
 * Describes one set of axes: a 2D or 3D view type, a position rectangle, an ID, camera data, a
 * free-form property map and text labels. Arrays and the map are stored and returned by reference,
 * so callers share them. Only toString is overridden, so two instances are equal only when they
 * are the same object.
 */
package com.mathworks.matlabserver.internalservices.figure.axes;

import com.mathworks.matlabserver.internalservices.figure.axes.camera.CameraDataDO;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * Axes data object containing axes properties.
 */
public class AxesDataDO implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public static final int VIEW_TYPE_2D = 0;
    public static final int VIEW_TYPE_3D = 1;

    /**
     * Defaults to VIEW_TYPE_2D; setViewType does not restrict the value to the two constants.
     */
    private int viewType = 0;
    private double[] positionRect;
    private String axesID;
    private CameraDataDO cameraData;
    private Map<String, Object> properties;
    private AxesTextDO[] texts;

    public CameraDataDO getCameraData() {
        return cameraData;
    }

    public void setCameraData(CameraDataDO cameraData) {
        this.cameraData = cameraData;
    }

    public double[] getPositionRect() {
        return positionRect;
    }

    public void setPositionRect(double[] positionRect) {
        this.positionRect = positionRect;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getAxesID() {
        return axesID;
    }

    public void setAxesID(String axesID) {
        this.axesID = axesID;
    }

    /**
     * The labels accessors read and write the texts field.
     */
    public AxesTextDO[] getLabels() {
        return texts;
    }
    
    public void setLabels(AxesTextDO[] texts) {
        this.texts = texts;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AxesDataDO");
        sb.append("{viewType=").append(viewType);
        // Prints "null" when the array is absent, and otherwise lists its elements
        // comma-separated; for example {1.0, 2.0} prints as "positionRect=1.0, 2.0".
        sb.append(", positionRect=").append(positionRect == null ? "null" : "");
        for (int i = 0; (positionRect != null && i < positionRect.length); i++) {
            sb.append(i == 0 ? "" : ", ").append(positionRect[i]);

        }
        sb.append(", axesID='").append(axesID).append('\'');
        sb.append(", cameraData=").append(cameraData);
        sb.append(", properties=").append(properties);
        // Wrapping the array with Arrays.asList prints each label's toString instead of the
        // array's identity hash.
        sb.append(", texts=").append(texts == null ? "null" : Arrays.asList(texts).toString());
        sb.append('}');
        return sb.toString();
    }
}
