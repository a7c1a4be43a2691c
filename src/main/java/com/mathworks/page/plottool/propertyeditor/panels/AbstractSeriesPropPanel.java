package com.mathworks.page.plottool.propertyeditor.panels;

/**
 * The property panel of a data series, which may show where the series takes its data from.
 */
public abstract class AbstractSeriesPropPanel extends PropertyPanel {
    /** Whether the data source controls are shown. */
    public abstract void setShowDataSources(boolean showDataSources);
}
