/*
 * Stand-in for the host's one-line summary of a variable's value (its text is the summary).
 */
package com.mathworks.widgets.spreadsheet.data;

public interface ValueSummary {
}
