/*
 * Renders a list of child report parts as a borderless HTML table. HORIZONTAL puts every part in
 * one row, and VERTICAL gives each part its own row. It also declares the CSS rules for the table
 * classes it writes, so that IndexReport can add them to its style block.
 */
package com.mathworks.helpsearch.index.report;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A part of a report that represent a list of report items.
 */
public class ListReportPart extends ReportPart {
    public enum Direction {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * The parts are copied into this list when the part is built, so later changes to the caller's
     * collection do not change the rendering.
     */
    private final List<ReportPart> fListParts = new LinkedList<ReportPart>();
    private final Direction fDirection;

    public ListReportPart(Collection<ReportPart> parts, Direction direction) {
        fListParts.addAll(parts);
        fDirection = direction;
    }

    /**
     * Construct a ListReportPart that represent a list of strings.
     *
     * @param strings   the strings.
     * @param direction the direction the list should be shown in the report.
     */
    public static ListReportPart fromStrings(Collection<String> strings, Direction direction) {
        // Each string is wrapped in a StringReportPart so that it renders like any other part.
        List<ReportPart> parts = new LinkedList<ReportPart>();
        for (String string : strings) {
            parts.add(new StringReportPart(string));
        }
        return new ListReportPart(parts, direction);
    }

    @Override
    public void appendToReport(StringBuilder builder) {
        // An empty list writes nothing at all, not even an empty table.
        if (!fListParts.isEmpty()) {
            builder.append("<table class=\"reportlisttable\">\n");
            // With three parts, HORIZONTAL gives one tr holding three td cells, while VERTICAL
            // gives three tr elements with one td each.
            if (fDirection == Direction.HORIZONTAL) {
                builder.append("<tr class=\"reportlistrow\">");
            }
            for (ReportPart part : fListParts) {
                if (fDirection == Direction.VERTICAL) {
                    builder.append("<tr class=\"reportlistrow\">");
                }
                builder.append("<td class=\"reportlistcell\">");
                // Children render themselves, so a nested ListReportPart becomes a table inside
                // this cell.
                part.appendToReport(builder);
                builder.append("</td>");
                if (fDirection == Direction.VERTICAL) {
                    builder.append("</tr>");
                }
            }
            if (fDirection == Direction.HORIZONTAL) {
                builder.append("</tr>");
            }
            builder.append("</table>");
        }
    }

    @Override
    protected Map<String, String> getCssRules() {
        // Every instance returns the same three selectors. IndexReport merges them by key, so many
        // lists still produce a single rule per selector.
        Map<String, String> rules = new LinkedHashMap<String, String>();
        rules.put("table.reportlisttable", "border:0;");
        rules.put("tr.reportlistrow", "border:0;");
        rules.put("td.reportlistcell", "border:0;");
        return Collections.unmodifiableMap(rules);
    }
}
