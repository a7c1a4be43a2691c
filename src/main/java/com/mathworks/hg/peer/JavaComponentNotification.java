package com.mathworks.hg.peer;

public class JavaComponentNotification extends FigureNotification
{
    private int fMargin = 0;
    private int fType = 0;

    /**
     * Margin is kept only when consumed is true; otherwise it is stored as 0.
     */
    public JavaComponentNotification(boolean consumed, int type, int margin) {
        fMargin = consumed ? margin : 0; // margin should be 0 if the component used the event
        fType = type;
    }

    public int getMargin() {
        return fMargin;
    }

    public int getType() {
        return fType;
    }
}
