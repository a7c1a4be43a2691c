/*
 * Builds plain searchable text from a stream of text pieces and HTML tag names, replacing each run
 * of consecutive tags with nothing, a space or a newline. appendText and appendTagReplacement pass
 * each piece to the current fragment, a small state machine of TextFragment and TagFragment that
 * share the fBody buffer. A run of tags is resolved only when text follows it, using the strongest
 * break among the run's tags, so tags at the very end add nothing. getBody normalizes whitespace,
 * splits sentences onto lines once, and caches the result.
 */
package com.mathworks.helpsearch.index;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DocumentBody
{
    /**
     * Maps an upper-cased tag name to its break type, built once from the enum's tag lists; names
     * not in it fall back to WORD_BREAK.
     */
    private static final Map<String, TagType> TAG_TYPE_MAP = buildTagTypeMap();
    
    // State
    private final StringBuilder fBody = new StringBuilder();
    
    /**
     * Null until the first append; after that, the fragment that decides how the next piece is
     * joined.
     */
    private DocumentFragment fCurrentFragment = null;

    // When not null, the document is known to be fully parsed and this is the cleaned up body.
    private String fFinalBody = null;
    
    
    /**
     * Each method receives the next piece, may write to fBody, and returns the fragment that
     * handles the piece after it.
     */
    private interface DocumentFragment
    {
        DocumentFragment handleTextAfterFragment(String text);
        DocumentFragment handleTagAfterFragment(String tagName);
    }
    
    private class TextFragment implements DocumentFragment
    {
        private TextFragment(String text)
        {
            // Text is written at once; only tag replacements wait for the following text.
            fBody.append(text);
        }

        @Override
        public DocumentFragment handleTextAfterFragment(String text)
        {
            fBody.append(text);
            return this;
        }

        @Override
        public DocumentFragment handleTagAfterFragment(String tagName)
        {
            // A tag after text opens a new tag run; nothing is written until text follows it.
            return new TagFragment(tagName);
        }
    }
    
    private class TagFragment implements DocumentFragment
    {
        /**
         * Strongest break seen so far in this tag run; the constructor overwrites this initial
         * value.
         */
        private TagType iDominantTagType = TagType.NO_WORD_BREAK;
        
        private TagFragment(String tagName)
        {
            iDominantTagType = getTagType(tagName);
        }

        @Override
        public DocumentFragment handleTextAfterFragment(String text)
        {
            // The replacement is written before the new TextFragment appends the text, so the
            // break lands between the preceding and following text.
            fBody.append(determineTagReplacement(text));
            return new TextFragment(text);
        }

        private String determineTagReplacement(String followingText)
        {
            switch (iDominantTagType)
            {
                case NO_WORD_BREAK:
                    return "";
                case SENTENCE_BREAK:
                    return "\n";
                case POSSIBLE_WORD_BREAK:
                    // For example "see" then an A tag then "plot" gives "see plot", while "(" then
                    // an A tag then "plot" gives "(plot".
                    return isWordBreakNeeded(followingText) ? " " : "";
                default:
                    return " ";
            }
        }
        
        private boolean isWordBreakNeeded(String followingText)
        {
            // No separator at the start of the body or before empty text.
            if (fBody.length() == 0 || followingText == null || followingText.length() == 0)
                return false;

            char lastPreceding = fBody.charAt(fBody.length() - 1);
            char firstFollowing = followingText.charAt(0);
            
            return Character.isLetterOrDigit(lastPreceding)
                    && Character.isLetterOrDigit(firstFollowing);
        }

        @Override
        public DocumentFragment handleTagAfterFragment(String tagName)
        {
            updateDominantTagType(tagName);
            
            return this;
        }
        
        private void updateDominantTagType(String tagName)
        {
            TagType type = getTagType(tagName);
            // Declaration order ranks strength, lower wins: a B tag followed by a P tag resolves
            // to SENTENCE_BREAK.
            if (type.compareTo(iDominantTagType) < 0)
            {
                iDominantTagType = type;
            }
        }
        
        private TagType getTagType(String tagName)
        {
            // Locale.ENGLISH keeps upper-casing independent of the default locale, matching the
            // keys built in buildTagTypeMap.
            tagName = tagName.toUpperCase(Locale.ENGLISH);
            TagType type = TAG_TYPE_MAP.get(tagName);
            return type == null ? TagType.getDefault() : type;
        }
    }
    
    private enum TagType
    {
        /**
         * The order of these constants is significant because updateDominantTagType compares them
         * with compareTo.
         */
        SENTENCE_BREAK("H1", "H2", "H3", "H4", "BR", "P", "HR", "TABLE", "TR", "TD", "DIV", "PRE", "LI", "DL", "DT", "DD"),
        /**
         * Lists no tags; it is the result for any tag name not in the map.
         */
        WORD_BREAK,
        POSSIBLE_WORD_BREAK("A"),
        NO_WORD_BREAK("TT", "B", "I", "EM", "SPAN", "CODE");
        
        private final String[] iTagNames;
        
        TagType(String... tagNames)
        {
            iTagNames = tagNames;
        }
        
        private String[] getTagNames()
        {
            return iTagNames;
        }
        
        private static TagType getDefault()
        {
            return WORD_BREAK;
        }
    }
    
    private static Map<String, TagType> buildTagTypeMap()
    {
        Map<String, TagType> map = new HashMap<String, TagType>();
        for (TagType type : TagType.values())
        {
            String[] tags = type.getTagNames();
            
            for (String tag : tags)
            {
                // A name listed under two types would keep whichever type is iterated later.
                map.put(tag.toUpperCase(Locale.ENGLISH), type);
            }
        }
        
        return Collections.unmodifiableMap(map);
    }
    
    public void appendText(String text)
    {
        if (fCurrentFragment == null)
        {
            // Beginning
            fCurrentFragment = new TextFragment(text);
        }
        else
        {
            fCurrentFragment = fCurrentFragment.handleTextAfterFragment(text);
        }
    }
    
    public void appendTagReplacement(String tagName)
    {
        if (fCurrentFragment == null)
        {
            // Beginning
            fCurrentFragment = new TagFragment(tagName);
        }
        else
        {
            fCurrentFragment = fCurrentFragment.handleTagAfterFragment(tagName);
        }
    }
    
    /**
     * Order matters: non-breaking spaces become spaces first because Java's \s does not match
     * them; whitespace around newlines then collapses to one newline, so the next step's
     * two-or-more whitespace rule cannot swallow line breaks; last, a period plus space not
     * preceded by another period ends the line. For example "Done.  Next" becomes "Done. Next" and
     * then "Done.\nNext", while "Wait... ok" stays on one line.
     */
    public void cleanup()
    {
        String body = fBody.toString();
        
        // Remove &nbsp;
        body = body.replaceAll("\\xa0", " ");
        // Remove empty lines
        body = body.replaceAll("\\s*\\n\\s*", "\n");
        // Remove extra spaces
        body = body.replaceAll("\\s{2,}", " ");

        // Split lines after sentences. Do not split lines for 3 periods in a row or a line of dots.
        body = body.replaceAll("(?<!\\.)\\. ", ".\n");
        
        // Trimming also drops a newline the sentence split adds after a final period followed by a
        // space.
        fFinalBody = body.trim();
    }
    
    /**
     * Computes the cleaned body on the first call and returns the cached string afterwards, so
     * text appended later is not reflected.
     */
    public synchronized String getBody()
    {
        if (fFinalBody == null)
        {
            // If we are done parsing then we will still need to cleanup the
            // document and generate a final value
            cleanup();
        }
        
        return fFinalBody;
    }
}
