/*
 * Stand-in for the bean adapter that the host makes for the graphics class of axes (the host
 * names each adapter after its graphics class): a bean with the axes' properties, starting with
 * the axes' defaults. Setting a property shows the engine's set call; setting a limit sets its
 * mode to manual (1; 0 is auto).
 */

import com.mathworks.hg.types.HGPoint;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.bean.UDDObject;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Axes properties kept in a map keyed by name and filled with defaults by the constructor. Each
 * getter casts its entry back, and each setter logs the call and stores the value. Setting a name
 * ending in Lim also sets its mode to 1, so after setXLim(new HGPoint(0, 2)), getXLimMode() gives
 * 1.
 */
public class matlab_graphics_axis_AxesBeanAdapter extends UDDObject {
    private static final Color AXIS_COLOR = new Color(38, 38, 38);
    private final Map<String, Object> fValues = new HashMap<>();

    public matlab_graphics_axis_AxesBeanAdapter() {
        fValues.put("Color", Color.WHITE);
        for (String axis : new String[]{"X", "Y", "Z"}) {
            fValues.put(axis + "Color", AXIS_COLOR);
            fValues.put(axis + "Grid", false);
            fValues.put(axis + "Lim", new HGPoint(0, 1));
            fValues.put(axis + "LimMode", 0);
            fValues.put(axis + "Scale", "linear");
            fValues.put(axis + "Dir", 0);
            fValues.put(axis + "Tick", new double[]{0, 0.5, 1});
        }
        fValues.put("Box", false);
        fValues.put("FontName", "Helvetica");
        fValues.put("FontSize", 10.0);
        fValues.put("FontWeight", "normal");
        fValues.put("FontAngle", "normal");
    }

    private Object get(String name) {
        return fValues.get(name);
    }

    private void set(String name, Object value) {
        Matlab.log("set[axes, " + name + ", " + (value instanceof double[] ? Arrays.toString((double[]) value) : value) + "]");
        fValues.put(name, value);
        if (name.endsWith("Lim")) {
            fValues.put(name + "Mode", 1);
        }
    }

    public Color getColor() { return (Color) get("Color"); }
    public void setColor(Color v) { set("Color", v); }
    public Color getXColor() { return (Color) get("XColor"); }
    public void setXColor(Color v) { set("XColor", v); }
    public Color getYColor() { return (Color) get("YColor"); }
    public void setYColor(Color v) { set("YColor", v); }
    public Color getZColor() { return (Color) get("ZColor"); }
    public void setZColor(Color v) { set("ZColor", v); }
    public boolean getBox() { return (Boolean) get("Box"); }
    public void setBox(boolean v) { set("Box", v); }
    public boolean getXGrid() { return (Boolean) get("XGrid"); }
    public void setXGrid(boolean v) { set("XGrid", v); }
    public boolean getYGrid() { return (Boolean) get("YGrid"); }
    public void setYGrid(boolean v) { set("YGrid", v); }
    public boolean getZGrid() { return (Boolean) get("ZGrid"); }
    public void setZGrid(boolean v) { set("ZGrid", v); }
    public HGPoint getXLim() { return (HGPoint) get("XLim"); }
    public void setXLim(HGPoint v) { set("XLim", v); }
    public HGPoint getYLim() { return (HGPoint) get("YLim"); }
    public void setYLim(HGPoint v) { set("YLim", v); }
    public HGPoint getZLim() { return (HGPoint) get("ZLim"); }
    public void setZLim(HGPoint v) { set("ZLim", v); }
    public int getXLimMode() { return (Integer) get("XLimMode"); }
    public void setXLimMode(int v) { set("XLimMode", v); }
    public int getYLimMode() { return (Integer) get("YLimMode"); }
    public void setYLimMode(int v) { set("YLimMode", v); }
    public int getZLimMode() { return (Integer) get("ZLimMode"); }
    public void setZLimMode(int v) { set("ZLimMode", v); }
    public String getXScale() { return (String) get("XScale"); }
    public void setXScale(String v) { set("XScale", v); }
    public String getYScale() { return (String) get("YScale"); }
    public void setYScale(String v) { set("YScale", v); }
    public String getZScale() { return (String) get("ZScale"); }
    public void setZScale(String v) { set("ZScale", v); }
    public int getXDir() { return (Integer) get("XDir"); }
    public void setXDir(int v) { set("XDir", v); }
    public int getYDir() { return (Integer) get("YDir"); }
    public void setYDir(int v) { set("YDir", v); }
    public int getZDir() { return (Integer) get("ZDir"); }
    public void setZDir(int v) { set("ZDir", v); }
    public double[] getXTick() { return (double[]) get("XTick"); }
    public void setXTick(double[] v) { set("XTick", v); }
    public double[] getYTick() { return (double[]) get("YTick"); }
    public void setYTick(double[] v) { set("YTick", v); }
    public double[] getZTick() { return (double[]) get("ZTick"); }
    public void setZTick(double[] v) { set("ZTick", v); }
    public String getFontName() { return (String) get("FontName"); }
    public void setFontName(String v) { set("FontName", v); }
    public double getFontSize() { return (Double) get("FontSize"); }
    public void setFontSize(double v) { set("FontSize", v); }
    public String getFontWeight() { return (String) get("FontWeight"); }
    public void setFontWeight(String v) { set("FontWeight", v); }
    public String getFontAngle() { return (String) get("FontAngle"); }
    public void setFontAngle(String v) { set("FontAngle", v); }
}
