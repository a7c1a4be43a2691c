package com.mathworks.helpsearch.index.report;

import java.util.Collections;
import java.util.Map;

/**
 * A part of a report that denotes a header at a particular level.
 */
public class HeaderReportPart extends ReportPart {
    private final String fHeader;
    private final int fLevel;

    /**
     * Constructor
     *
     * @param header String this report part holds
     * @param level  header level, result is wrapped in h<level> tags.
     */
    public HeaderReportPart(String header, int level) {
        fHeader = header;
        fLevel = level;
    }

    @Override
    public void appendToReport(StringBuilder builder) {
        // The header text is escaped but the level is inserted as is. For example, ("Summary", 2)
        // gives "<h2>Summary</h2>".
        builder.append("<h").append(fLevel).append(">").append(escapeHtml(fHeader));
        builder.append("</h").append(fLevel).append(">\n");
    }

    @Override
    protected Map<String, String> getCssRules() {
        // Headers add no CSS rules.
        return Collections.emptyMap();
    }
}
