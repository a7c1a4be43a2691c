/*
 * Holds camera state for a set of axes: target, up vector and position as double arrays, a view
 * angle, and a separate view array. The arrays are kept by reference, as in AxesDataDO. toString
 * writes out a vector only when its array has exactly three entries.
 */
package com.mathworks.matlabserver.internalservices.figure.axes.camera;

import java.io.Serializable;

/**
 * Camera data object containing camera properties.
 */
public class CameraDataDO implements Serializable {
    private static final long serialVersionUID = 1L;
    
    private double[] cameraTarget;
    private double[] cameraUpVector;
    private double cameraViewAngle;
    private double[] cameraPosition;
    /**
     * The view array has accessors but is not included in toString.
     */
    private double[] view;

    public double[] getView() {
        return view;
    }
    public void setView(double[] view) {
        this.view = view;
    }

    public double[] getCameraTarget() {
        return cameraTarget;
    }
    public void setCameraTarget(double[] cameraTarget) {
        this.cameraTarget = cameraTarget;
    }
    public double[] getCameraUpVector() {
        return cameraUpVector;
    }
    public void setCameraUpVector(double[] cameraUpVector) {
        this.cameraUpVector = cameraUpVector;
    }
    public double getCameraViewAngle() {
        return cameraViewAngle;
    }
    public void setCameraViewAngle(double cameraViewAngle) {
        this.cameraViewAngle = cameraViewAngle;
    }
    public double[] getCameraPosition() {
        return cameraPosition;
    }
    public void setCameraPosition(double[] cameraPosition) {
        this.cameraPosition = cameraPosition;
    }
    @Override
    public String toString(){
        // The text begins with a ", " separator and has no class name or braces, so it reads as a
        // fragment rather than a standalone description.
        StringBuilder builder = new StringBuilder();
        builder.append(", cameraTarget: ");
        // Only an array of length 3 is printed, for example {0, 0, 1} as "0.0 0.0 1.0"; a null
        // array or any other length prints the placeholder instead.
        if(this.cameraTarget != null && this.cameraTarget.length == 3){
            builder.append(cameraTarget[0] + " " + cameraTarget[1] + " " + cameraTarget[2]);
        }
        else{
            builder.append(" NULL or length!=3");
        }
        builder.append(", cameraUpVector: ");
        if(this.cameraUpVector != null && this.cameraUpVector.length == 3){
            builder.append(cameraUpVector[0] + " " + cameraUpVector[1] + " " + cameraUpVector[2]);
        }
        else{
            builder.append(" NULL or length!=3");
        }
        builder.append(", cameraPosition: ");
        // The position follows the same length-3 rule as the target and up vector.
        if(this.cameraPosition != null && this.cameraPosition.length == 3){
            builder.append(cameraPosition[0] + " " + cameraPosition[1] + " " + cameraPosition[2]);
        }
        else{
            builder.append(" NULL or length!=3");
        }
        builder.append(", cameraViewAngle: ");
        // The angle is printed as is, with no length check, and reads 0.0 until it is set.
        builder.append(cameraViewAngle);
        return builder.toString();
    }
}
