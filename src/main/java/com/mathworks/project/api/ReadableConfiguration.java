/*
 * Read-only view of a loaded project configuration: its file, name, target, keyed file sets and
 * parameters looked up by name. Each parameter can be read through several typed getters and
 * queried for its type, attributes, enablement, visibility and whether it was explicitly set.
 * Registered property change listeners are notified of changes.
 */
package com.mathworks.project.api;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ReadableConfiguration {
    public File getFile();

    public String getName();

    public String getTargetKey();

    public String getTargetName();

    public ReadableFileSet getFileSet(String fileSetKey);

    public Set<String> getParamKeys();

    public Set<String> getFileSetKeys();


    ParamType getParamType(String paramName);

    public boolean isParamEnabled(String paramName);

    public boolean isParamVisible(String paramName);

    public boolean isParamExplicitlySet(String paramName);

    public boolean shouldSaveImplicitValues(String paramName);

    public String getParamAttribute(String paramName, String attributeName);


    public String getParamAsString(String paramName);

    public List<String> getParamAsStringList(String paramName);

    public int getParamAsInt(String paramName);

    public BigDecimal getParamAsDecimal(String paramName);

    public boolean getParamAsBoolean(String paramName);

    public File getParamAsFile(String paramName);

    public List<File> getParamAsFileList(String paramName);

    /**
     * Returns an XmlReader over the named parameter's XML value, the read-side counterpart of
     * setParamAsXml, and can fail with IOException.
     */
    public XmlReader getParamReader(String paramName) throws IOException;

    public Map<String, WarningState> getParamAsWarnings(String paramName);

    public String getXML();

    public void addPropertyChangeListener(PropertyChangeListener l);

    public void removePropertyChangeListener(PropertyChangeListener l);

    public String getResourceString(String key);
}
