/*
 * Passed with a search text to make matching case-sensitive and to search toward the start of the
 * page.
 */
package com.mathworks.html;

public enum FindOption {
    MATCH_CASE,
    SEARCH_BACKWARDS
}
