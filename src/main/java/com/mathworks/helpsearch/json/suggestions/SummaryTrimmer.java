package com.mathworks.helpsearch.json.suggestions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class SummaryTrimmer
{
    private final String ELLIPSIS = "...";

    private final int fMaxChars;
    
    
    SummaryTrimmer(int maxChars) {
        fMaxChars = maxChars;
    }
    
    /*
     * Cut down the summary if it's too long, so that the title and the summary together fit
     * within the maximum number of characters.
     */
    String trimSummary(String title, String summary) {
        if (summary == null || summary.isEmpty()) return "";

        // The title's length counts against the limit, e.g. limit 80 and title 30 leave 50; a
        // summary of up to 50 characters is returned unchanged.
        int maxSummary = fMaxChars - title.length();
        if (summary.length() <= maxSummary) return summary;

        // add in room for the ... and a space
        int trimmedLength = maxSummary - ELLIPSIS.length() - 1;
        if (trimmedLength <= 0) {
            return "";
        }

        // find a word character in case of a punctuation boundary; note that this is greedy
        Pattern p = Pattern.compile(String.format("^.{0,%d}\\w\\b", trimmedLength));
        // The match must end on a word character at a word boundary, so the cut falls at a word's
        // end. With 46 allowed, the match is at most 47 characters, which plus "..." makes 50.
        Matcher m = p.matcher(summary);
        
        if (m.find()) {
            return m.group() + ELLIPSIS;
        }
        else {
            // No word end within range, so nothing is shown.
            return "";
        }
    }
}
