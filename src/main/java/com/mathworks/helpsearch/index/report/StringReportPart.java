/*
 * Renders one text value as an HTML-escaped fragment of a report and adds no CSS rules of its own.
 */
package com.mathworks.helpsearch.index.report;

import java.util.Collections;
import java.util.Map;

public class StringReportPart extends ReportPart
{
    private final String fString;

    public StringReportPart(final String string)
    {
        fString = string;
    }

    @Override
    public void appendToReport(final StringBuilder sb)
    {
        // The inherited escapeHtml makes markup characters in the text appear as text rather than
        // as HTML.
        sb.append(escapeHtml(fString));
    }

    @Override
    protected Map<String, String> getCssRules()
    {
        return Collections.emptyMap();
    }
}
