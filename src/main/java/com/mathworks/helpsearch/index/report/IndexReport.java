package com.mathworks.helpsearch.index.report;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class to assist creating a report that shows indexed information
 */
public class IndexReport {
    /**
     * Parts are rendered in the order they were added.
     */
    private final List<ReportPart> fReportParts = new LinkedList<ReportPart>();

    /**
     * Adds the given ReportParts to this report.
     *
     * @param parts The parts to add to the report.
     */
    void addParts(ReportPart... parts) {
        addParts(Arrays.asList(parts));
    }

    /**
     * Adds the given ReportParts to this report.
     *
     * @param parts The parts to add to the report.
     */
    void addParts(Collection<ReportPart> parts) {
        fReportParts.addAll(parts);
    }

    @Override
    public String toString() {
        return toHtml();
    }

    /**
     * Creates the HTML of this report.
     */
    public String toHtml() {
        // The style block is built from all parts before any part writes its body HTML.
        StringBuilder report = new StringBuilder("<html>\n<head>\n");
        report.append(buildStyles());
        report.append("</head>\n<body>");
        for (ReportPart part : fReportParts) {
            part.appendToReport(report);
        }
        report.append("\n</body>\n</html>");

        return report.toString();
    }

    // Called from toHtml.
    private String buildStyles() {
        StringBuilder styles = new StringBuilder("<style>\n");
        // Rules from every part are merged by selector. A repeated selector appears once and takes
        // the value from the last part that defines it.
        Map<String, String> stylesMap = buildStyleMap();
        for (Map.Entry<String, String> style : stylesMap.entrySet()) {
            String key = style.getKey();
            String value = style.getValue();
            styles.append("    ").append(key).append(" {");
            styles.append(value).append("}\n");
        }
        styles.append("</style>\n");
        return styles.toString();
    }

    // Called from buildStyles.
    // Extracts CSS properties from ReportParts in fReportParts and builds up a Map.
    private Map<String, String> buildStyleMap() {
        Map<String, String> allStyles = new LinkedHashMap<String, String>();
        for (ReportPart part : fReportParts) {
            allStyles.putAll(part.getCssRules());
        }
        return allStyles;
    }

}
