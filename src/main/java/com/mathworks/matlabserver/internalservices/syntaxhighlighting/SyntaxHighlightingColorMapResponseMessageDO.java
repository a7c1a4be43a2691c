/*
 * Response message carrying a map from integer keys to AWT colours; the map starts as an empty
 * HashMap, and the setter replaces the reference rather than copying entries.
 */
package com.mathworks.matlabserver.internalservices.syntaxhighlighting;

import com.mathworks.matlabserver.internalservices.annotations.ExposeClass;
import com.mathworks.matlabserver.internalservices.message.AbstractResponseMessageDO;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

@ExposeClass
public class SyntaxHighlightingColorMapResponseMessageDO extends AbstractResponseMessageDO {
    private static final long serialVersionUID = 1l;

    private Map<Integer, Color> colorMap = new HashMap<Integer, Color>();

    public void setColorMap(Map<Integer, Color> map) {
        this.colorMap = map;
    }

    public Map<Integer, Color> getColorMap() {
        return this.colorMap;
    }
}
