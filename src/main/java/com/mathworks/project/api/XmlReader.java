/*
 * Navigable reader over an XML tree: text, integer, boolean and attribute values are read by path
 * or from the current element, while child, parent, next and subtree calls return further readers
 * for moving through the document.
 */
package com.mathworks.project.api;

import java.util.Map;

public interface XmlReader {
    public String readText(String path);

    public int readInt(String path);

    public boolean readBoolean(String path);

    public String readText();

    public String[] readTextList(String path);

    public Map<String, String> readAttributes();

    public String readAttribute(String attribute);

    public void loop(XmlLooper looper, String... loopResetPaths);

    public XmlReader getChild(String... path);

    public XmlReader getParent();

    public boolean isPresent();

    public XmlReader next();

    public String getCurrentElementName();

    public XmlReader getCurrentSubtree();

    public String getXML();

    public String getXMLContent();
}
