/*
 * Base for the parts of an HTML report; the report gathers each part's markup and CSS rules.
 */
package com.mathworks.helpsearch.index.report;

import com.mathworks.html.HtmlUtils;

import java.util.Map;

/**
 * A part of an index report: writes its HTML into the report and names the CSS rules, by
 * selector, that the report's style block needs for it.
 */
public abstract class ReportPart {

    public abstract void appendToReport(StringBuilder builder);

    protected abstract Map<String, String> getCssRules();

    /**
     * The text with the characters that mark up HTML escaped; a missing value gives an empty text.
     */
    protected static String escapeHtml(String text) {
        // Parts can pass fields that may be null straight through without a check.
        return text == null ? "" : HtmlUtils.escapeHtml(text);
    }
}
