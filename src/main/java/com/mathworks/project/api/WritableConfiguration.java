/*
 * Mutable extension of the configuration view that adds a setter matching each typed getter and
 * narrows getFileSet to return writable file sets.
 */
package com.mathworks.project.api;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface WritableConfiguration extends ReadableConfiguration {

    @Override
    public WritableFileSet getFileSet(String fileSetKey);

    public void setParamAsString(String paramName, String value);

    public void setParamAsStringList(String paramName, List<String> value);

    public void setParamAsInt(String paramName, int value);

    public void setParamAsDecimal(String paramName, BigDecimal value);

    public void setParamAsBoolean(String paramName, boolean value);

    public void setParamAsFile(String paramName, File file);

    public void setParamAsFileList(String paramName, List<File> fileList);

    /**
     * Takes the value from an XmlReader, mirroring getParamReader, and can fail with IOException.
     */
    public void setParamAsXml(String paramName, XmlReader value) throws IOException;

    public void setParamAsWarnings(String paramName, Map<String, WarningState> value);
}
