/*
 * Builds an HTML table for a report from ordered key/value rows, where each value is itself a
 * report part rendered inside its cell. Keys are escaped here, and each value part escapes its own
 * content, so nested tables and plain strings can be mixed. The CSS rules give the table, its rows
 * and its cells a one-pixel black border.
 */
package com.mathworks.helpsearch.index.report;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class TableReportPart extends ReportPart
{
    /**
     * A LinkedHashMap keeps the rows in the order their keys were first added. Adding an existing
     * key again replaces its part but keeps its original row position.
     */
    private final Map<String, ReportPart> fTableParts = new LinkedHashMap<String, ReportPart>();

    public void addPart(final String key, final ReportPart part)
    {
        fTableParts.put(key, part);
    }

    public void addStringPart(final String key, final String part)
    {
        addPart(key, new StringReportPart(part));
    }

    @Override
    public void appendToReport(final StringBuilder sb)
    {
        sb.append("<table class=\"reporttable\">\n");
        for(Map.Entry<String, ReportPart> parts : fTableParts.entrySet())
        {
            sb.append("<tr class=\"reporttablerow\">\n");
            sb.append("<td class=\"reporttablekey\">").append(escapeHtml(parts.getKey())).append("</td>");
            sb.append("\n<td class=\"reporttablevalue\">");
            // The value part writes straight into the shared builder, so a nested TableReportPart
            // produces a whole table inside this cell.
            parts.getValue().appendToReport(sb);
            sb.append("</td>\n</tr>");
        }
        sb.append("</table>");
    }

    @Override
    protected Map<String, String> getCssRules()
    {
        // Keys are CSS selectors matching the class names written by appendToReport, and values
        // are their declarations; for example, the table gets the border plus
        // border-collapse:collapse.
        final Map<String, String> cssRules = new LinkedHashMap<String, String>();
        final String borders = "border:1px solid black;";
        cssRules.put("table.reporttable", borders + " border-collapse:collapse");
        cssRules.put("tr.reporttablerow", borders);
        cssRules.put("td.reporttablekey", borders);
        cssRules.put("td.reporttablevalue", borders);
        return Collections.unmodifiableMap(cssRules);
    }
}
