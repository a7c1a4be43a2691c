/*
 * Holds view settings for one figure as a plain serializable bean: the figure ID, two layout
 * flags, and the sizes of the view and of the image. No setter checks its input. equals, hashCode
 * and toString cover all seven fields.
 */
package com.mathworks.matlabserver.internalservices.figure;

import java.io.Serializable;

/**
 * View information for a specific figure.
 */
public class FigureViewDataDO implements Serializable {
    private static final long serialVersionUID = 1L;

    private String figureID;

    /**
     * Both flags default to true, so a new object asks for fitting and aspect preservation unless
     * a caller clears them.
     */
    private boolean resizeToFit = true;
    private boolean preserveAspectRatio = true;

    /**
     * Sizes stay 0 until set; the setters accept any int, including negative values.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;

    private int imageWidth = 0;
    private int imageHeight = 0;

    public String getFigureID() {
        return figureID;
    }

    public void setFigureID(String figureID) {
        this.figureID = figureID;
    }

    public boolean isResizeToFit() {
        return resizeToFit;
    }

    public void setResizeToFit(boolean resizeToFit) {
        this.resizeToFit = resizeToFit;
    }

    public boolean isPreserveAspectRatio() {
        return preserveAspectRatio;
    }

    public void setPreserveAspectRatio(boolean preserveAspectRatio) {
        this.preserveAspectRatio = preserveAspectRatio;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FigureViewDataDO)) return false;

        FigureViewDataDO that = (FigureViewDataDO) o;

        // The primitive fields are compared first as cheap checks, and figureID last with a
        // null-safe test.
        if (imageHeight != that.imageHeight) return false;
        if (imageWidth != that.imageWidth) return false;
        if (resizeToFit != that.resizeToFit) return false;
        if (preserveAspectRatio != that.preserveAspectRatio) return false;
        if (viewHeight != that.viewHeight) return false;
        if (viewWidth != that.viewWidth) return false;
        if (figureID != null ? !figureID.equals(that.figureID) : that.figureID != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = figureID != null ? figureID.hashCode() : 0;
        // Booleans count as 1 or 0; for example, a null ID, both flags true and all sizes 0 give
        // 32 times 31 to the fourth, 29552672, and large sizes make the int wrap silently.
        result = 31 * result + (resizeToFit ? 1 : 0);
        result = 31 * result + (preserveAspectRatio ? 1 : 0);
        result = 31 * result + viewWidth;
        result = 31 * result + viewHeight;
        result = 31 * result + imageWidth;
        result = 31 * result + imageHeight;
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("FigureViewDataDO");
        // The ID is printed inside single quotes, so a null ID shows as 'null'.
        sb.append("{figureID='").append(figureID).append('\'');
        sb.append(", resizeToFit=").append(resizeToFit);
        sb.append(", preserveAspectRatio=").append(preserveAspectRatio);
        sb.append(", viewWidth=").append(viewWidth);
        sb.append(", viewHeight=").append(viewHeight);
        sb.append(", imageWidth=").append(imageWidth);
        sb.append(", imageHeight=").append(imageHeight);
        sb.append('}');
        return sb.toString();
    }
}
