/*
 * Runs one regular expression over a line of output. It copies the text between anchors, plus each
 * anchor's inner text, into a builder. For each anchor it records the start and length in the
 * built text and the href. The getters read these parallel lists by the same index, from 0 to
 * getLinkCount() - 1.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the hyperlinks in the output of a lab, written as HTML anchors
 * (&lt;a href="matlab:doc sum"&gt;sum&lt;/a&gt;): the text as shown, without the anchor tags,
 * and where each link's text is in it. Output shows a link as its text with the link as the
 * {@link #HYPER_LINK_ATTRIBUTE} of those characters.
 */
final class HyperLinkScanner
{
    /** The character attribute of a link's text: its {@link OutputHyperLink}. */
    static final String HYPER_LINK_ATTRIBUTE = "HyperLink Attribute";

    /**
     * Group 1 is the double-quoted href, and group 2 is the text up to the first closing tag.
     * DOTALL lets link text span lines, and the match ignores case. Anchors with single quotes or
     * no href stay in the text as they are.
     */
    private static final Pattern ANCHOR =
        Pattern.compile("<a\\s+href\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final String fText;
    private final List<int[]> fRanges = new ArrayList<int[]>();
    private final List<String> fLinks = new ArrayList<String>();

    HyperLinkScanner(String output)
    {
        final StringBuilder text = new StringBuilder();
        final Matcher matcher = ANCHOR.matcher(output);
        int last = 0;
        while (matcher.find())
        {
            text.append(output, last, matcher.start());
            // The start is taken before the link text is appended, so it is an offset in the shown
            // text. Example: see <a href="matlab:doc sum">sum</a> now gives "see sum now", start
            // 4, length 3, link "matlab:doc sum".
            fRanges.add(new int[] {text.length(), matcher.group(2).length()});
            fLinks.add(matcher.group(1));
            // Tags or entities inside the link text are kept as they are.
            text.append(matcher.group(2));
            last = matcher.end();
        }
        // Adds the text after the last anchor, or the whole output when there is no anchor.
        text.append(output.substring(last));
        fText = text.toString();
    }

    /** @return the output as shown */
    String getText()
    {
        return fText;
    }

    int getLinkCount()
    {
        return fLinks.size();
    }

    int getLinkStart(int index)
    {
        return fRanges.get(index)[0];
    }

    int getLinkLength(int index)
    {
        return fRanges.get(index)[1];
    }

    /** @return where the link leads, such as "matlab:doc sum" or "https://..." */
    String getLink(int index)
    {
        return fLinks.get(index);
    }
}
